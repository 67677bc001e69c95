/*
 * Answers whether a key event's meta state holds an exact set of modifiers, and clears an event's
 * meta key state, behind one static API. A static initializer picks the implementation once by
 * platform level. From Honeycomb on, checks go to MetaKeyUtils. Below it, a base implementation
 * folds left and right Shift and Alt into the generic flags itself, and its clearing does nothing.
 * The Eclair class only adds clearing through KeyEventDispatcher and is reached here only as the
 * parent of the Honeycomb class.
 */
package unnamed;

import android.os.Build;
import android.view.KeyEvent;

public class MetaKeyCompat {
    static MetaKeyImpl impl;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            impl = new MetaKeyHoneycombImpl();
        } else {
            impl = new MetaKeyBaseImpl();
        }
    }

    public static boolean metaStateHasModifiers(KeyEvent event, int modifiers) {
        return impl.metaStateHasModifiers(event.getMetaState(), modifiers);
    }

    public static boolean metaStateHasNoModifiers(KeyEvent event) {
        return impl.metaStateHasNoModifiers(event.getMetaState());
    }

    public static void clearMetaKeyState(KeyEvent event) {
        impl.clearMetaKeyState(event);
    }

    interface MetaKeyImpl {
        boolean metaStateHasModifiers(int metaState, int modifiers);

        boolean metaStateHasNoModifiers(int metaState);

        void clearMetaKeyState(KeyEvent event);
    }

    static class MetaKeyBaseImpl implements MetaKeyImpl {
        /**
         * Reconciles one modifier family with the request. If the generic flag is requested, the
         * side bits are removed so either side matches. If only a side is requested, the generic
         * flag is removed so that exact side must match. Requesting both throws
         * IllegalArgumentException.
         */
        private static int modifierState(int metaState, int modifiers, int modifier, int leftModifier,
                                         int rightModifier) {
            boolean wasPressed = ((modifiers & modifier) != 0);
            int consumed = leftModifier | rightModifier;
            boolean consumedActive = ((modifiers & consumed) != 0);

            if (wasPressed) {
                if (consumedActive) {
                    throw new IllegalArgumentException("bad arguments");
                } else {
                    metaState &= ~consumed;
                }
            } else if (consumedActive) {
                metaState &= ~modifier;
            }

            return metaState;
        }

        public int normalizeMetaState(int metaState) {
            if ((metaState & (KeyEvent.META_SHIFT_LEFT_ON | KeyEvent.META_SHIFT_RIGHT_ON)) != 0) {
                metaState |= KeyEvent.META_SHIFT_ON;
            }

            if ((metaState & (KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_RIGHT_ON)) != 0) {
                metaState |= KeyEvent.META_ALT_ON;
            }

            metaState &= 0xf7;

            return metaState;
        }

        @Override
        public boolean metaStateHasModifiers(int metaState, int modifiers) {
            // Example: with left Shift held and modifiers META_SHIFT_ON, normalizing adds
            // META_SHIFT_ON and modifierState strips the side bits, leaving a state equal to
            // modifiers, so the result is true; any extra held modifier makes it false.
            metaState = normalizeMetaState(metaState) & 0xf7;
            metaState = modifierState(metaState, modifiers, KeyEvent.META_ALT_ON,
                    KeyEvent.META_ALT_LEFT_ON, KeyEvent.META_ALT_RIGHT_ON);
            metaState = modifierState(metaState, modifiers, KeyEvent.META_SHIFT_ON,
                    KeyEvent.META_SHIFT_LEFT_ON, KeyEvent.META_SHIFT_RIGHT_ON);
            return metaState == modifiers;
        }

        @Override
        public boolean metaStateHasNoModifiers(int metaState) {
            return (normalizeMetaState(metaState) & 0xf7) == 0;
        }

        @Override
        public void clearMetaKeyState(KeyEvent event) {
        }
    }

    static class MetaKeyEclairImpl extends MetaKeyBaseImpl {
        @Override
        public void clearMetaKeyState(KeyEvent event) {
            KeyEventDispatcher.clearMetaKeyState(event);
        }
    }

    static class MetaKeyHoneycombImpl extends MetaKeyEclairImpl {
        @Override
        public int normalizeMetaState(int metaState) {
            return MetaKeyUtils.normalizeMetaState(metaState);
        }

        @Override
        public boolean metaStateHasModifiers(int metaState, int modifiers) {
            return MetaKeyUtils.metaStateHasModifiers(metaState, modifiers);
        }

        @Override
        public boolean metaStateHasNoModifiers(int metaState) {
            return MetaKeyUtils.metaStateHasNoModifiers(metaState);
        }
    }
}
