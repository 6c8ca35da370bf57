#!/bin/bash
# Android build steps Maven has no plugin for (run by exec-maven-plugin in generate-sources):
#  1. explode the AARs that maven-dependency-plugin copied into target/aar/{main,test} and unzip
#     their classes.jar (+ libs/*.jar) into target/classes or target/test-classes;
#  2. aapt (v1, Debian package 'aapt') -> R.java for the app and for every library package that
#     has resources, plus a resources apk (target/app.ap_) for Robolectric;
#  3. write com/android/tools/test_config.properties on the test class path (Robolectric reads it).
# Usage: android-prep.sh <basedir> <app-package> ["<other R package> ..."]
# Env: AAPT, ANDROID_FRAMEWORK_RES, R_ATTR_DIR, DROP_RES_ABOVE_API (all optional)
set -euo pipefail
B=$(cd "${1:-.}" && pwd)
APP_PKG=${2:-com.example.app}
# other packages under which the code imports the app's R: aapt writes each a copy of it
EXTRA_R=$(echo ${3:-} | tr ' ' ':')
T=$B/target
X=$T/aar-exploded
GEN=$T/generated-sources/aapt
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
# resource dirs qualified above framework-res.apk's API (29) name framework resources it lacks
DROP_RES_ABOVE_API=${DROP_RES_ABOVE_API:-29}
# android/R$attr.class of the SDK the tests run on (the pom unpacks it from android-all): gives
# framework attrs newer than framework-res.apk (API 29), e.g. android:lStar (API 31), their real ids
R_ATTR_DIR=${R_ATTR_DIR:-$T/android-r}

command -v "$AAPT" >/dev/null || { echo "android-prep: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-prep: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

STAMP=$T/android-prep.stamp
if [ -f "$STAMP" ] && [ -f "$T/app.ap_" ] && [ -d "$GEN" ] && \
   [ -z "$(find "$T/aar" "$B/src/main/res" "$B/src/main/assets" "$B/src/main/AndroidManifest.xml" "$0" -newer "$STAMP" -print -quit 2>/dev/null)" ]; then
  echo "android-prep: up to date"; exit 0
fi

rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
res_dirs=()
lib_r=()
explode() {   # $1 = dir of .aar files, $2 = where their classes go
  local aar n d pkg
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar" .aar); d=$X/$n
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$2"; fi
    for j in "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
    # a library needs an R class if its R.txt lists symbols (some, e.g. Conductor, have R.txt
    # entries for their dependencies' ids but no res/ of their own)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then lib_r+=("$pkg=$d/R.txt"); fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      if [ -n "$DROP_RES_ABOVE_API" ]; then   # optional: drop res dirs qualified -vNN > that API
        for rd in "$d"/res/*-v[0-9]*; do
          api=${rd##*-v}
          if [[ "$api" =~ ^[0-9]+$ ]] && [ "$api" -gt "$DROP_RES_ABOVE_API" ]; then rm -rf "$rd"; fi
        done
      fi
      # aapt2-only syntax that aapt v1 rejects: the <id name=".."/> shorthand, a fraction in a <dimen>, and a format= on a
      # reference to an android: attr inside <declare-styleable> ("has already been defined")
      find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e \
        's{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
         s{<dimen name="([^"]+)">([0-9.]+%)</dimen>}{<item type="dimen" name="$1" format="fraction">$2</item>}g;
         s{<attr\b([^>]*)>}{ my $a=$1; $a =~ s/\s+format="[^"]*"// if $a =~ /name="android:/; "<attr$a>" }ge' {} +
      python3 "$(dirname "$0")/inline-macros.py" "$d/res"
      # aapt v1 wants an id declared (@+id/) before a layout names it with @id/
      find "$d/res" -path '*/layout*/*.xml' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
      res_dirs+=("$d/res")
    fi
  done
}
# test AARs' classes go to test-classes; their resources (e.g. androidx.test:core's styles) join the
# one resources apk, as they would in an instrumentation test apk
explode "$T/aar/main" "$T/classes"
explode "$T/aar/test" "$T/test-classes"

# Framework attrs the resources use but framework-res.apk (API 29) lacks: declare them, with their
# real ids, in a tiny second package 'android' that aapt gets as a second -I.
FWX=$T/framework-extra
rm -rf "$FWX"; mkdir -p "$FWX/res/values"
"$AAPT" dump resources "$FRAMEWORK" 2>/dev/null \
  | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$FWX/known.txt"
grep -rhoE '(name="android:[A-Za-z0-9_]+"|android:[A-Za-z0-9_]+=|[?@]android:attr/[A-Za-z0-9_]+|\?android:[A-Za-z0-9_]+[^A-Za-z0-9_/])' \
  --include='*.xml' "$B/src/main/res" "${res_dirs[@]}" | sed -E 's/.*android:(attr\/)?//; s/[^A-Za-z0-9_]+$//' \
  | sort -u > "$FWX/used.txt"
comm -13 "$FWX/known.txt" "$FWX/used.txt" > "$FWX/missing.txt"
include_extra=()
if [ -s "$FWX/missing.txt" ]; then
  javap -constants -cp "$R_ATTR_DIR" 'android.R$attr' > "$FWX/r-attr.txt"
  {
    echo '<resources>'
    while read -r a; do
      id=$(sed -n "s/.* int $a = \(-\{0,1\}[0-9]*\);/\1/p" "$FWX/r-attr.txt")
      if [ -z "$id" ]; then continue; fi   # not an attr (e.g. ?android:color/..): left to aapt to report
      echo "  <attr name=\"$a\" format=\"reference|string|color|dimension|float|integer|boolean|fraction\"/>"
      printf '  <public type="attr" name="%s" id="0x%08x"/>\n' "$a" "$id"
    done < "$FWX/missing.txt"
    echo '</resources>'
  } > "$FWX/res/values/attrs.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$FWX/AndroidManifest.xml"
  "$AAPT" package -f -x -M "$FWX/AndroidManifest.xml" -S "$FWX/res" -F "$FWX/framework-extra.apk"
  include_extra=(-I "$FWX/framework-extra.apk")
  echo "android-prep: framework attrs newer than framework-res.apk, from android.R\$attr: $(tr '\n' ' ' < "$FWX/missing.txt")"
fi

res_args=()
for r in "${res_dirs[@]}"; do res_args+=(-S "$r"); done
mkdir -p "$T/aapt-symbols"
cmd=("$AAPT" package -f -m --auto-add-overlay
  -M "$B/src/main/AndroidManifest.xml"
  -I "$FRAMEWORK" "${include_extra[@]}"
  -S "$B/src/main/res" "${res_args[@]}"
  -A "$B/src/main/assets"
  ${EXTRA_R:+--extra-packages "$EXTRA_R"}
  -J "$GEN"
  --output-text-symbols "$T/aapt-symbols"
  -F "$T/app.ap_")
echo "${cmd[*]}" > "$T/aapt-command.txt"
set +e
"${cmd[@]}" > "$T/aapt.log" 2>&1
rc=$?
set -e
# the second 'android' package makes aapt warn on every lookup of an id beyond API 29's: noise
grep -v 'is beyond type entryCount\|entry count inconsistent' "$T/aapt.log" || true
if [ "$rc" != 0 ]; then echo "android-prep: aapt failed ($rc), command in $T/aapt-command.txt" >&2; exit "$rc"; fi
# the libraries' R classes (their code reads e.g. androidx.appcompat.R$styleable at run time)
python3 "$(dirname "$0")/lib-r.py" "$T/aapt-symbols/R.txt" "$GEN" "${lib_r[@]}"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$APP_PKG
EOF
touch "$STAMP"
echo "android-prep: R for $APP_PKG + ${#lib_r[@]} library packages, resources apk $(du -k "$T/app.ap_" | cut -f1) KiB"
