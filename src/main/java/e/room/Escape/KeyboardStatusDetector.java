/*
 * Detects the soft keyboard on every global layout of the decor view, by measuring how much of the
 * view's height lies below the visible display frame. The height lives in a static field shared by
 * all detectors. Unity polls it through GetUnityKeyBoardHeight, while the listener hears only of
 * changes.
 */
package e.room.Escape;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

//监听键盘弹出和回收：键盘高度为窗口被可见区域底部遮住的部分
public class KeyboardStatusDetector {

    private static int keyboardHeight;

    private KeyboardVisibilityListener mVisibilityListener;

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean keyboardVisible, int keyboardheight);
    }

    public void registerActivity(Activity activity) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // For example, a 2000 px view with a visible bottom of 1400 gives 600. A bottom
                // past the view's height is clamped to 0 rather than going negative.
                int height = Math.max(root.getHeight() - visible.bottom, 0);
                // Layout passes that leave the height unchanged are dropped, so the listener sees
                // each change once.
                if (height == keyboardHeight) {
                    return;
                }
                keyboardHeight = height;
                if (mVisibilityListener != null) {
                    mVisibilityListener.onVisibilityChanged(height > 0, height);
                }
            }
        });
    }

    public void setmVisibilityListener(KeyboardVisibilityListener listener) {
        mVisibilityListener = listener;
    }

    public static int GetUnityKeyBoardHeight() {
        return keyboardHeight;
    }
}
