/*
 * Declares three custom permission names as string constants; being compile-time constants, their
 * values are inlined wherever referenced.
 */
package e.room.Escape;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "e.room.Escape.permission.C2D_MESSAGE";
        public static final String MESSAGE = "e.room.Escape.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "e.room.Escape.permission.MIPUSH_RECEIVE";
    }
}
