/*
 * Java-side handle for the yuv2rgb RenderScript script, driven through its exported variables and
 * one kernel. Callers bind the yBuffer, uBuffer, vBuffer and rgbBuffer allocations, push buffer
 * sizes and strides through the setters, then launch with forEach_do_yuv2rgb. Each setter sends
 * its value to the script by export index and keeps a Java copy for the matching getter, which
 * never reads back from the script. WIDTH and HEIGHT have getters and field IDs but no setters.
 */
package ai.dordevik.nura;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class ScriptC_yuv2rgb extends ScriptC {
    private static final String __rs_resource_name = "yuv2rgb";
    public static final int const_HEIGHT = 480;
    public static final int const_WIDTH = 640;
    // Constructor
    public  ScriptC_yuv2rgb(RenderScript rs) {
        // Loads the script from 32- and 64-bit bitcode; the assignments that follow only set Java
        // copies and send nothing to the script, so getters report them until a setter runs.
        super(rs, __rs_resource_name, yuv2rgbBitCode.getBitCode32(), yuv2rgbBitCode.getBitCode64());
        __I32 = Element.I32(rs);
        m_HEIGHT = 480;
        m_yBufferSize = 0;
        __U32 = Element.U32(rs);
        m_uBufferSize = 0;
        m_vBufferSize = 0;
        m_uvPixelStride = 2;
        m_uvRowStride = 640;
        __U8 = Element.U8(rs);
    }

    private Element __I32;
    private Element __U32;
    private Element __U8;
    private FieldPacker __rs_fp_I32;
    /**
     * One packer shared by all three buffer-size setters, reset instead of reallocated on each
     * call; the setters are synchronized because they share it.
     */
    private FieldPacker __rs_fp_U32;
    /**
     * Export indices 0 to 10 pick the script variable that each setter, binder and field ID
     * addresses.
     */
    private final static int mExportVarIdx_WIDTH = 0;
    /**
     * Set here, while HEIGHT is set in the constructor; both stay at 640 and 480 since nothing
     * reassigns them.
     */
    private int m_WIDTH = 640;
    public int get_WIDTH() {
        return m_WIDTH;
    }
    public Script.FieldID getFieldID_WIDTH() {
        return createFieldID(mExportVarIdx_WIDTH, null);
    }
    private final static int mExportVarIdx_HEIGHT = 1;
    private int m_HEIGHT;
    public int get_HEIGHT() {
        return m_HEIGHT;
    }
    public Script.FieldID getFieldID_HEIGHT() {
        return createFieldID(mExportVarIdx_HEIGHT, null);
    }
    private final static int mExportVarIdx_yBufferSize = 2;
    private long m_yBufferSize;
    /**
     * addU32 rejects values below 0 or above 4294967295 with an exception before setVar runs, so
     * the cached copy is only updated after a successful send.
     */
    public synchronized void set_y_buffer_size(long v) {
        if (__rs_fp_U32!= null) {
            __rs_fp_U32.reset();
        } else {
            __rs_fp_U32= new FieldPacker(4);
        }
        __rs_fp_U32.addU32(v);
        setVar(mExportVarIdx_yBufferSize, __rs_fp_U32);
        m_yBufferSize= v;
    }
    public long get_y_buffer_size() {
        return m_yBufferSize;
    }
    public Script.FieldID getFieldID_y_buffer_size() {
        return createFieldID(mExportVarIdx_yBufferSize, null);
    }
    private final static int mExportVarIdx_uBufferSize = 3;
    private long m_uBufferSize;
    /**
     * Same shared-packer path as set_y_buffer_size, aimed at export index 3.
     */
    public synchronized void set_u_buffer_size(long v) {
        if (__rs_fp_U32!= null) {
            __rs_fp_U32.reset();
        } else {
            __rs_fp_U32= new FieldPacker(4);
        }
        __rs_fp_U32.addU32(v);
        setVar(mExportVarIdx_uBufferSize, __rs_fp_U32);
        m_uBufferSize= v;
    }
    public long get_u_buffer_size() {
        return m_uBufferSize;
    }
    public Script.FieldID getFieldID_u_buffer_size() {
        return createFieldID(mExportVarIdx_uBufferSize, null);
    }
    private final static int mExportVarIdx_vBufferSize = 4;
    private long m_vBufferSize;
    /**
     * Same shared-packer path, aimed at export index 4.
     */
    public synchronized void set_v_buffer_size(long v) {
        if (__rs_fp_U32!= null) {
            __rs_fp_U32.reset();
        } else {
            __rs_fp_U32= new FieldPacker(4);
        }
        __rs_fp_U32.addU32(v);
        setVar(mExportVarIdx_vBufferSize, __rs_fp_U32);
        m_vBufferSize= v;
    }
    public long get_v_buffer_size() {
        return m_vBufferSize;
    }
    public Script.FieldID getFieldID_v_buffer_size() {
        return createFieldID(mExportVarIdx_vBufferSize, null);
    }
    private final static int mExportVarIdx_yBuffer = 5;
    private Allocation m_yBuffer;
    /**
     * A null argument is passed through to unbind the script variable; the cached reference is
     * updated first in both cases.
     */
    public void bind_yBuffer(Allocation v) {
        m_yBuffer = v;
        if (v == null) bindAllocation(null, mExportVarIdx_yBuffer);
        else bindAllocation(v, mExportVarIdx_yBuffer);
    }
    public Allocation get_yBuffer() {
        return m_yBuffer;
    }
    private final static int mExportVarIdx_uBuffer = 6;
    private Allocation m_uBuffer;
    public void bind_uBuffer(Allocation v) {
        m_uBuffer = v;
        if (v == null) bindAllocation(null, mExportVarIdx_uBuffer);
        else bindAllocation(v, mExportVarIdx_uBuffer);
    }
    public Allocation get_uBuffer() {
        return m_uBuffer;
    }
    private final static int mExportVarIdx_vBuffer = 7;
    private Allocation m_vBuffer;
    public void bind_vBuffer(Allocation v) {
        m_vBuffer = v;
        if (v == null) bindAllocation(null, mExportVarIdx_vBuffer);
        else bindAllocation(v, mExportVarIdx_vBuffer);
    }
    public Allocation get_vBuffer() {
        return m_vBuffer;
    }
    private final static int mExportVarIdx_rgbBuffer = 8;
    private Allocation m_rgbBuffer;
    public void bind_rgbBuffer(Allocation v) {
        m_rgbBuffer = v;
        if (v == null) bindAllocation(null, mExportVarIdx_rgbBuffer);
        else bindAllocation(v, mExportVarIdx_rgbBuffer);
    }
    public Allocation get_rgbBuffer() {
        return m_rgbBuffer;
    }
    private final static int mExportVarIdx_uvPixelStride = 9;
    private int m_uvPixelStride;
    /**
     * Uses setVar's int overload directly, so no packer is involved.
     */
    public synchronized void set_uvPixelStride(int v) {
        setVar(mExportVarIdx_uvPixelStride, v);
        m_uvPixelStride = v;
    }
    public int get_uvPixelStride() {
        return m_uvPixelStride;
    }
    public Script.FieldID getFieldID_uvPixelStride() {
        return createFieldID(mExportVarIdx_uvPixelStride, null);
    }
    private final static int mExportVarIdx_uvRowStride = 10;
    private int m_uvRowStride;
    public synchronized void set_uvRowStride(int v) {
        setVar(mExportVarIdx_uvRowStride, v);
        m_uvRowStride = v;
    }
    public int get_uvRowStride() {
        return m_uvRowStride;
    }
    public Script.FieldID getFieldID_uvRowStride() {
        return createFieldID(mExportVarIdx_uvRowStride, null);
    }

    //
    // Kernel IDs
    //

    private final static int mExportFuncIdx_doYUV2RGB = 1;

    // do_yuv2rgb
    //
    public Script.KernelID getKernelID_do_yuv2rgb() {
        return  createKernelID(mExportFuncIdx_doYUV2RGB, 57, null, null);
    }

    /**
     * No launch options, so the kernel covers the whole of ain.
     */
    public void forEach_do_yuv2rgb(Allocation ain) {
        forEach_do_yuv2rgb(ain, null);
    }

    public void forEach_do_yuv2rgb(Allocation ain,
                                     Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        // Passes ain as input with no output allocation and no user data.
        forEach(mExportFuncIdx_doYUV2RGB, ain, null, null, sc);
    }

}
