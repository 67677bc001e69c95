/*
 * Wraps one target object and sends view-style setters to a single strategy, which is chosen once
 * per process from the running API level. The static block picks the strategy before any instance
 * exists. create() asks that strategy for a target, and each setter passes the same target back to
 * it. Below level 14 the base strategy returns a null target and every setter does nothing.
 * Equality and hash code depend only on the wrapped target, so two wrappers around equal targets
 * compare equal.
 */
package unnamed;

import android.os.Build;

public class CompatWrapper {

	/**
	 * Shared by all instances and assigned once in the static initializer below.
	 */
	private static Impl IMPL;
	
    static {
    	// Levels are tested from highest to lowest. API 15 fails this first test and gets
    	// ApiV15Impl, while API 13 falls through every test to BaseImpl.
    	if (Build.VERSION.SDK_INT >= 16) {
    		IMPL = new ApiV16Impl();
    	} else if (Build.VERSION.SDK_INT >= 15) {
    		IMPL = new ApiV15Impl();
    	} else if (Build.VERSION.SDK_INT >= 14) {
    		IMPL = new ApiV14Impl();
    	} else {
    		IMPL = new BaseImpl();
    	}
    }
    
    private final Object target;
    
    /**
     * Accepts any object, including null, and every setter hands it unchanged to the chosen
     * strategy.
     */
    public CompatWrapper(Object target) {
		this.target = target;
	}

	public static CompatWrapper create() {
		return new CompatWrapper(IMPL.createTarget());
	}
	
	public void setFocusable(boolean focusable) {
		IMPL.setFocusable(target, focusable);
	}

	public void setMinimumWidth(int minWidth) {
		IMPL.setMinimumWidth(target, minWidth);
	}

	public void setMinimumHeight(int minHeight) {
		IMPL.setMinimumHeight(target, minHeight);
	}

	public void setPaddingStart(int start) {
		IMPL.setPaddingStart(target, start);
	}

	public void setPaddingEnd(int end) {
		IMPL.setPaddingEnd(target, end);
	}

	public void setPaddingTop(int paddingTop) {
		IMPL.setPaddingTop(target, paddingTop);
	}

	public void setPaddingBottom(int paddingBottom) {
		IMPL.setPaddingBottom(target, paddingBottom);
	}

	public void setOverScrollMode(int mode) {
		IMPL.setOverScrollMode(target, mode);
	}
	
	@Override
	public int hashCode() {
		// A null target hashes to 0, which matches equals, where two null targets count as equal.
		return target == null ? 0 : target.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Compares exact classes, so a subclass instance never equals a plain wrapper.
		if (getClass() != obj.getClass()) {
			return false;
		}
		CompatWrapper other = (CompatWrapper) obj;
		if (target == null) {
			if (other.target != null) {
				return false;
			}
		}
		else if (!target.equals(other.target)) {
			return false;
		}
		return true;
	}
	
    /**
     * Each method receives the target that createTarget of the same implementation produced.
     */
    interface Impl {
    	Object createTarget();
		void setFocusable(Object target, boolean focusable);
		void setMinimumHeight(Object target, int minWidth);
		void setMinimumWidth(Object target, int minHeight);
		void setPaddingStart(Object target, int start);
		void setPaddingEnd(Object target, int end);
		void setPaddingTop(Object target, int paddingTop);
		void setPaddingBottom(Object target, int paddingBottom);
		void setOverScrollMode(Object target, int mode);
    }

    /**
     * Used below level 14: it creates no target and every setter does nothing.
     */
    static class BaseImpl implements Impl {

    	@Override
    	public Object createTarget() {
    		return null;
    	}
    	
    	@Override
    	public void setFocusable(Object target, boolean focusable) {
    	}

    	@Override
    	public void setMinimumWidth(Object target, int minWidth) {
    	}

    	@Override
    	public void setMinimumHeight(Object target, int minHeight) {
    	}

    	@Override
    	public void setPaddingStart(Object target, int start) {
    	}
    	
    	@Override
    	public void setPaddingEnd(Object target, int end) {
    	}

    	@Override
    	public void setPaddingTop(Object target, int paddingTop) {
    	}

    	@Override
    	public void setPaddingBottom(Object target, int paddingBottom) {
    	}

    	@Override
    	public void setOverScrollMode(Object target, int mode) {
    	}
    	
    }

    /**
     * Sends target creation, focusable, minimum width and height, and start, end and top padding
     * to ViewIcsHelper; padding bottom and overscroll mode are inherited and do nothing.
     */
    static class ApiV14Impl extends BaseImpl {

    	@Override
    	public Object createTarget() {
    		return ViewIcsHelper.createTarget();
    	}
    	
    	@Override
    	public void setFocusable(Object target, boolean focusable) {
    		ViewIcsHelper.setFocusable(target, focusable);
    	}
    	
    	@Override
    	public void setMinimumWidth(Object target, int minWidth) {
    		ViewIcsHelper.setMinimumWidth(target, minWidth);
    	}
    	
    	@Override
    	public void setMinimumHeight(Object target, int minHeight) {
    		ViewIcsHelper.setMinimumHeight(target, minHeight);
    	}

    	@Override
    	public void setPaddingStart(Object target, int start) {
    		ViewIcsHelper.setPaddingStart(target, start);
    	}
    	
    	@Override
    	public void setPaddingEnd(Object target, int end) {
    		ViewIcsHelper.setPaddingEnd(target, end);
    	}
    	
    	@Override
    	public void setPaddingTop(Object target, int paddingTop) {
    		ViewIcsHelper.setPaddingTop(target, paddingTop);
    	}
    	
    }

    /**
     * Adds padding bottom and overscroll mode through ViewJellyBeanHelper and keeps every other
     * method from ApiV14Impl.
     */
    static class ApiV15Impl extends ApiV14Impl {

    	@Override
    	public void setPaddingBottom(Object target, int paddingBottom) {
    		ViewJellyBeanHelper.setPaddingBottom(target, paddingBottom);
    	}
    	
    	@Override
    	public void setOverScrollMode(Object target, int mode) {
    		ViewJellyBeanHelper.setOverScrollMode(target, mode);
    	}
    	
    }

    /**
     * Declares nothing of its own, so API 16 and above behave exactly as ApiV15Impl does.
     */
    static class ApiV16Impl extends ApiV15Impl {
    	
    }
    
}
