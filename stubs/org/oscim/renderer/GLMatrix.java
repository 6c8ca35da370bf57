// Stand-in for org.oscim.renderer.GLMatrix of VTM (org.mapsforge:vtm): the library's class keeps its
// 4x4 matrix in native memory and does its math in the native library vtm-jni, which no registry
// serves for this host. This one keeps the same public members and does the same math in Java
// (column-major, as OpenGL and android.opengl.Matrix), so VTM's map, viewport, layers and markers
// run; it comes before the library's jar on the class path. Nothing is drawn here.
package org.oscim.renderer;

import android.opengl.Matrix;

import org.oscim.backend.GLAdapter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLMatrix {

    private static final String INVALID_INPUT = "Bad Array!";

    private final float[] m = new float[16];
    private final float[] tmp = new float[16];
    private final FloatBuffer buffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    public GLMatrix() {
    }

    /** Sets the matrix from a float[16] array. */
    public void set(float[] mat) {
        if (mat == null || mat.length != 16)
            throw new IllegalArgumentException(INVALID_INPUT);
        System.arraycopy(mat, 0, m, 0, 16);
    }

    /** Gets the matrix as a float[16] array. */
    public void get(float[] mat) {
        if (mat == null || mat.length != 16)
            throw new IllegalArgumentException(INVALID_INPUT);
        System.arraycopy(m, 0, mat, 0, 16);
    }

    /** Copies the values of mat. */
    public void copy(GLMatrix mat) {
        System.arraycopy(mat.m, 0, m, 0, 16);
    }

    /** Projects a 3D vector (x, y, z) in place, with perspective division. */
    public void prj(float[] vec3) {
        if (vec3 == null || vec3.length < 3)
            throw new IllegalArgumentException(INVALID_INPUT);
        project3(vec3, 0);
    }

    /** Projects cnt 3D vectors in place, starting at vector offset. */
    public void prj3D(float[] vec3, int offset, int cnt) {
        if (vec3 == null || vec3.length / (offset + cnt) < 1)
            throw new IllegalArgumentException(INVALID_INPUT);
        for (int i = offset; i < offset + cnt && i * 3 + 2 < vec3.length; i++)
            project3(vec3, i * 3);
    }

    /** Projects cnt 2D vectors (z = 0) in place, starting at vector offset. */
    public void prj2D(float[] vec2, int offset, int cnt) {
        if (vec2 == null || offset < 0 || (cnt + offset) * 2 > vec2.length)
            throw new IllegalArgumentException(INVALID_INPUT);
        for (int i = offset; i < offset + cnt; i++)
            project2(vec2, i * 2, vec2, i * 2);
    }

    /** Projects length 2D vectors of src (from vector src_offset) into dst (from vector dst_offset). */
    public void prj2D(float[] src, int src_offset, float[] dst, int dst_offset, int length) {
        if (src == null || src_offset < 0 || length + src_offset * 2 > src.length)
            throw new IllegalArgumentException(INVALID_INPUT);
        for (int i = 0; i < length; i++)
            project2(src, (src_offset + i) * 2, dst, (dst_offset + i) * 2);
    }

    /** this = this * rhs */
    public void multiplyRhs(GLMatrix rhs) {
        Matrix.multiplyMM(tmp, 0, m, 0, rhs.m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** this = lhs * this */
    public void multiplyLhs(GLMatrix lhs) {
        Matrix.multiplyMM(tmp, 0, lhs.m, 0, m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** this = lhs * rhs */
    public void multiplyMM(GLMatrix lhs, GLMatrix rhs) {
        Matrix.multiplyMM(tmp, 0, lhs.m, 0, rhs.m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** this = transpose(mat) */
    public void transposeM(GLMatrix mat) {
        Matrix.transposeM(tmp, 0, mat.m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** Sets a rotation by a degrees around the axis (x, y, z). */
    public void setRotation(float a, float x, float y, float z) {
        Matrix.setRotateM(m, 0, a, x, y, z);
    }

    /** Sets a translation. */
    public void setTranslation(float x, float y, float z) {
        Matrix.setIdentityM(m, 0);
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    /** Sets a scale. */
    public void setScale(float x, float y, float z) {
        Matrix.setIdentityM(m, 0);
        m[0] = x;
        m[5] = y;
        m[10] = z;
    }

    /** Sets a translation by (tx, ty) and an x/y scale. */
    public void setTransScale(float tx, float ty, float scale) {
        Matrix.setIdentityM(m, 0);
        m[0] = scale;
        m[5] = scale;
        m[12] = tx;
        m[13] = ty;
    }

    /** Hands the matrix to the shader uniform at location. */
    public void setAsUniform(int location) {
        buffer.clear();
        buffer.put(m).flip();
        GLAdapter.gl.uniformMatrix4fv(location, 1, false, buffer);
    }

    /** Sets the value at position pos (0..15). */
    public void setValue(int pos, float value) {
        m[pos] = value;
    }

    /** Offsets the depth by delta units (polygon offset in the projection). */
    public void addDepthOffset(int delta) {
        m[10] *= 1.0f + delta / (float) (1 << 11);
    }

    public void setIdentity() {
        Matrix.setIdentityM(m, 0);
    }

    public void finalize() {
    }

    private void project3(float[] v, int i) {
        float x = v[i], y = v[i + 1], z = v[i + 2];
        float w = 1f / (m[3] * x + m[7] * y + m[11] * z + m[15]);
        v[i] = (m[0] * x + m[4] * y + m[8] * z + m[12]) * w;
        v[i + 1] = (m[1] * x + m[5] * y + m[9] * z + m[13]) * w;
        v[i + 2] = (m[2] * x + m[6] * y + m[10] * z + m[14]) * w;
    }

    private void project2(float[] src, int s, float[] dst, int d) {
        float x = src[s], y = src[s + 1];
        float w = 1f / (m[3] * x + m[7] * y + m[15]);
        dst[d] = (m[0] * x + m[4] * y + m[12]) * w;
        dst[d + 1] = (m[1] * x + m[5] * y + m[13]) * w;
    }

    public static void frustumM(float[] m, int offset, float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(m, offset, left, right, bottom, top, near, far);
    }

    public static boolean invertM(float[] mInv, int mInvOffset, float[] m, int mOffset) {
        return Matrix.invertM(mInv, mInvOffset, m, mOffset);
    }

    public static void lookAt(float[] rm, int rmOffset, float eyeX, float eyeY, float eyeZ, float centerX, float centerY,
                              float centerZ, float upX, float upY, float upZ) {
        Matrix.setLookAtM(rm, rmOffset, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    public static void orthoM(float[] m, int mOffset, float left, float right, float bottom, float top, float near, float far) {
        Matrix.orthoM(m, mOffset, left, right, bottom, top, near, far);
    }
}
