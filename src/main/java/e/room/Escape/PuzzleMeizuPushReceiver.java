/*
 * Declares an empty class with no fields or methods.
 */
package e.room.Escape;

public class PuzzleMeizuPushReceiver {}
