package ai.dordevik.nura.utils;

/**
 * Status and reason of the native tracker's constraint checks, numbered by ordinal as the native
 * callback sends them. fromInt maps an unknown number to the first constant.
 */
public class Constraint {
    public enum Status {
        /**
         * The ordinal is the number the native callback sends, so constants may only be appended,
         * never reordered.
         */
        Good, Warn, ErrorConsec, ErrorChunk;

        public static Status fromInt(int s) {
            Status[] all = values();
            // Negative or out-of-range numbers give Good, e.g. 7 gives Good.
            return s >= 0 && s < all.length ? all[s] : all[0];
        }
    }

    public enum Reason {
        /**
         * Same ordinal rule: keep this order; only append.
         */
        None, FaceNone, FaceFar, FaceOffTarget, FaceMovement, FaceDirection,
        ImageDark, ImageBackLit, ImageBright, ImageEmpty, ImageQuality,
        CameraMovement, LowFps;

        public static Reason fromInt(int r) {
            Reason[] all = values();
            return r >= 0 && r < all.length ? all[r] : all[0];
        }
    }
}
