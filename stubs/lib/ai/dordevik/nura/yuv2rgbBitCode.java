/*
 * Stand-in for ai.dordevik.nura.yuv2rgbBitCode, the class llvm-rs-cc generates from the app's
 * RenderScript source yuv2rgb.rs (absent) to hold the compiled kernel's bitcode. No registry serves
 * it. This one holds no bitcode: ScriptC_yuv2rgb compiles against it, but the script cannot load.
 */
package ai.dordevik.nura;

class yuv2rgbBitCode {
    static byte[] getBitCode32() {
        return new byte[0];
    }

    static byte[] getBitCode64() {
        return new byte[0];
    }
}
