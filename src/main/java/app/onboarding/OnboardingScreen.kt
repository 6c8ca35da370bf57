/*
 * Renders a paged onboarding flow: a scaffold whose bottom bar holds skip, next and start buttons,
 * a horizontal pager of title-and-visual pages, a dot indicator, and the current page's
 * description below the pager. One pager state, sized from the content list, drives the pager, the
 * indicator, the description and the choice of buttons, so all of them follow the page the user
 * swipes to. The button callbacks report page numbers to the caller, and only the Next button also
 * moves the pager itself. Each page shows a looping Lottie animation or a static image, depending
 * on its content's visible-content variant, at a size that depends on screen height.
 */
package app.onboarding

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import app.ui.divider.AppDivider
import kotlinx.coroutines.launch
import theme.AppTheme
import theme.bodyTextSize
import theme.buttonCornerRadius
import theme.defaultPadding
import theme.dividerThickness
import theme.smallPadding
import theme.titleTextSize

/**
 * The description text reads onboardingContent[pagerState.currentPage] on every composition, so
 * the list must hold at least one entry.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun OnboardingScreen(
    onboardingContent: List<OnboardingContent>,
    onSkipAll: (pageNumber: Int) -> Unit,
    onNextPage: (pageNumber: Int) -> Unit,
    onStartWork: (pageNumber: Int) -> Unit,
) {
    val scaffoldState = rememberScaffoldState()
    // The page count is a lambda over the list size, so the pager reads the current list length
    // instead of a count fixed when the state was first created.
    val pagerState = rememberPagerState(
        pageCount = { onboardingContent.size },
    )
    // animateScrollToPage is a suspend function and cannot run directly from an onClick, so the
    // Next button launches it in this composition-bound scope, which is cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()

    Scaffold(
        scaffoldState = scaffoldState,
        bottomBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = defaultPadding, end = defaultPadding),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A lastIndex of 0 means exactly one page. That page gets a single full-width
                    // start button with no skip button, and since currentPage can only be 0, the
                    // start callback receives 0.
                    if (onboardingContent.lastIndex == 0) {
                        Button(
                            onClick = { onStartWork(pagerState.currentPage) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(40.dp),
                            shape = RoundedCornerShape(buttonCornerRadius),
                            contentPadding = PaddingValues(start = defaultPadding, end = defaultPadding),
                            content = OnboardingComposables.startWorkButton
                        )
                    } else {
                        // Skipping reports the page the user was on when they left, not a target
                        // page.
                        TextButton(
                            onClick = { onSkipAll(pagerState.currentPage) },
                            modifier = Modifier
                                .height(40.dp),
                            content = OnboardingComposables.skipAllButton
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // Every page except the last shows Next. For three pages, pages 0 and 1
                        // show Next and page 2 shows the start button.
                        if (pagerState.currentPage != onboardingContent.lastIndex) {
                            // The callback fires before the scroll is launched, with the target
                            // index (currentPage + 1). The coroutine then reads currentPage again
                            // when it runs, to compute where to scroll.
                            Button(
                                onClick = {
                                    onNextPage(pagerState.currentPage + 1)
                                    scope.launch {
                                        // Scrolls to the next page over 300 ms at constant speed,
                                        // without a spring, so the indicator and description
                                        // switch once the pager's current page changes during the
                                        // animation.
                                        pagerState.animateScrollToPage(
                                            page = pagerState.currentPage + 1,
                                            animationSpec = tween(
                                                durationMillis = 300,
                                                easing = LinearEasing
                                            ),
                                        )
                                    }
                                },
                                modifier = Modifier
                                    .height(40.dp),
                                shape = RoundedCornerShape(buttonCornerRadius),
                                contentPadding = PaddingValues(start = defaultPadding, end = defaultPadding),
                                content = OnboardingComposables.nextButton
                            )
                        } else {
                            // On the last page of a multi-page list, the start callback receives
                            // currentPage + 1, which equals the page count; for three pages that
                            // is 3. The single-page branch above passes 0 instead.
                            Button(
                                onClick = { onStartWork(pagerState.currentPage.plus(1)) },
                                modifier = Modifier
                                    .height(40.dp),
                                shape = RoundedCornerShape(buttonCornerRadius),
                                contentPadding = PaddingValues(start = defaultPadding, end = defaultPadding),
                                content = OnboardingComposables.startWorkButtonAlt
                            )
                        }
                    }
                }
            }
        },
        backgroundColor = AppTheme.colors.background,
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(defaultPadding)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Reserves space equal to the status bar height, so the pager starts below the
                // status bar rather than under it.
                Spacer(modifier = Modifier.windowInsetsTopHeight(WindowInsets.statusBars))
                // Each pager page renders only its title and visual. The description is drawn
                // outside the pager, so it does not slide with the page.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxWidth(),
                    pageContent = { page -> OnboardingPage(content = onboardingContent[page]) })

                // The divider and dot indicator appear only when there are at least two pages, the
                // same condition that separates the single-button bar from the skip and next
                // layout.
                if (onboardingContent.lastIndex > 0) {
                    AppDivider(thickness = dividerThickness)
                    // Page indicator: the current page is drawn as a ring, the others as filled dots
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        for (i in 0 until pagerState.pageCount) {
                            Box(
                                modifier = Modifier
                                    .padding(start = smallPadding, end = smallPadding),
                                contentAlignment = Alignment.Center
                            ) {
                                // Both dots are 9 dp circles. The current one has a 2 dp primary
                                // border around a white fill, which leaves a white centre of about
                                // 5 dp, while the others are solid primary.
                                if (pagerState.currentPage == i) {
                                    Box(
                                        modifier = Modifier
                                            .size(9.dp)
                                            .border(2.dp, AppTheme.colors.primary, CircleShape)
                                            .background(Color.White, CircleShape)
                                    )
                                } else {
                                    Box(
                                        modifier = Modifier
                                            .size(9.dp)
                                            .background(AppTheme.colors.primary, CircleShape)
                                    )
                                }
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(1f))
                // The description switches as soon as currentPage changes, instead of moving with
                // the pager, because it is looked up by index outside the pager.
                Text(
                    text = stringResource(onboardingContent[pagerState.currentPage].description),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 12.dp)
                    ,
                    color = AppTheme.colors.text,
                    fontSize = bodyTextSize,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 24.sp
                )
            }
        },
    )
}

/**
 * The Lottie composition is loaded from a raw resource and is null until parsing finishes, so
 * nothing is drawn at first. Once the composition is ready, the animation repeats without end.
 */
@Composable
fun OnboardingAnimationView(
    modifier: Modifier,
    resId: Int,
) {
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(resId)
    )

    LottieAnimation(
        composition,
        modifier = modifier,
        iterations = LottieConstants.IterateForever
    )
}

/**
 * Shows a static drawable. The null contentDescription marks the image as decorative, so
 * accessibility services skip it; the page's title and description carry the meaning.
 */
@Composable
fun OnboardingImageView(
    modifier: Modifier,
    resId: Int,
) {
    val image = painterResource(id = resId)
    Image(
        painter = image,
        contentDescription = null,
        modifier = modifier,
    )
}

/**
 * Lays out one pager page, top to bottom: a centred title, a divider, then the page's animation or
 * image. The description is not part of the page.
 */
@Composable
private fun OnboardingPage(
    content: OnboardingContent,
    modifier: Modifier = Modifier
) {
    // Screen height in dp from the current configuration, read only to pick the visual's height.
    // It is re-read when the configuration changes, for example on rotation.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(content.title),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp, bottom = 12.dp)
                ,
                color = AppTheme.colors.text,
                fontSize = titleTextSize,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp
            )
        }

        AppDivider(thickness = dividerThickness)
        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // Smaller visuals on short screens
            val visualModifier = Modifier
                .width(360.dp)
                .height(if (screenHeight < 600.dp) 300.dp else 420.dp)
            // Selects the view by the content's variant, and both views get the same fixed-size
            // modifier. On a screen 560 dp tall (under 600) the visual is 360 by 300 dp; on an 800
            // dp screen it is 360 by 420 dp.
            when (val visible = content.visibleContent) {
                is VisibleContent.Animation -> OnboardingAnimationView(modifier = visualModifier, resId = visible.resId)
                is VisibleContent.Image -> OnboardingImageView(modifier = visualModifier, resId = visible.resId)
            }
        }
    }
}
