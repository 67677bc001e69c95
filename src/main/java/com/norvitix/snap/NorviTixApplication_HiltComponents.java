/*
 * Declares a tree of Hilt components as nested abstract classes. Each component has a Builder
 * interface and a small module whose bind method exposes that Builder as a shared supertype. The
 * nesting comes from the module lists: SingletonC lists the ActivityRetainedC and ServiceC builder
 * modules, ActivityRetainedC lists the ActivityC and ViewModelC ones, ActivityC lists the
 * FragmentC and ViewC ones, and FragmentC lists the ViewWithFragmentC one. SingletonC alone lists
 * the app-wide modules, CoreConfigModule and NetworkModule among them. Every component also
 * implements getMaxActionButtons.
 */
package com.norvitix.snap;

import com.norvitix.snap.base.CoreConfigModule;
import com.norvitix.snap.network.NetworkModule;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;

import unnamed.DrawableWrapper;
import unnamed.bindItemView;
import unnamed.computeConstantSize;
import unnamed.generateTransitionKey;
import unnamed.getArrowShaftLength;
import unnamed.getBarLength;
import unnamed.getBarThickness;
import unnamed.getChild;
import unnamed.getColor;
import unnamed.getConstantMinimumHeight;
import unnamed.getConstantMinimumWidth;
import unnamed.getConstantPadding;
import unnamed.getConstantWidth;
import unnamed.getDirection;
import unnamed.getEnterFadeDuration;
import unnamed.getExitFadeDuration;
import unnamed.getMaxActionButtons;
import unnamed.getState;
import unnamed.getStateSet;
import unnamed.getTransparentRegion;
import unnamed.growArray;
import unnamed.indexOfKeyframe;
import unnamed.indexOfTransition;
import unnamed.selectTab;
import unnamed.setArrowHeadLength;
import unnamed.setChangingConfigurations;
import unnamed.setConstantSize;
import unnamed.setLayoutDirection;
import unnamed.unscheduleDrawable;

/**
 * A collection of Hilt component definitions.
 */
public final class NorviTixApplication_HiltComponents {
  /**
   * A holder for nested declarations only; the private constructor keeps it from being
   * instantiated.
   */
  private NorviTixApplication_HiltComponents() {
  }

  /**
   * A component whose lifetime is an activity.
   */
  @indexOfTransition(getPort = {HiltWrapper_ActivityModule.class,
      HiltWrapper_DefaultViewModelFactories_ActivityModule.class, FragmentCBuilderModule.class,
      ViewCBuilderModule.class})
  public abstract static class ActivityC implements computeConstantSize, DefaultViewModelFactories.WebAddress,
      setChangingConfigurations, getColor.getAuthInfo, setArrowHeadLength.getPort, getMaxActionButtons {
    // ActivityC's builder extends setConstantSize, the type that ActivityCBuilderModule.bind
    // returns.
    @indexOfTransition.getPort
    public interface Builder extends setConstantSize {
    }
  }

  /**
   * Tied to ActivityC through WebAddress, and listed by ActivityRetainedC, which places ActivityC
   * under it.
   */
  @indexOfKeyframe(WebAddress = ActivityC.class)
  interface ActivityCBuilderModule {
    /**
     * Takes the concrete Builder and returns it as setConstantSize, so code that asks for the
     * supertype receives this builder.
     */
    @unscheduleDrawable
    setConstantSize bind(ActivityC.Builder builder);
  }

  /**
   * A component whose lifetime is the activity but it outlives the lifetime of the configuration
   * change.
   */
  @indexOfTransition(getPort = {HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
      ActivityCBuilderModule.class, ViewModelCBuilderModule.class})
  public abstract static class ActivityRetainedC implements getChild, getArrowShaftLength.getPort, getBarThickness,
      getMaxActionButtons {
    // ActivityRetainedC's builder is exposed as getExitFadeDuration by the module below, which
    // SingletonC lists.
    @indexOfTransition.getPort
    public interface Builder extends getExitFadeDuration {
    }
  }

  @indexOfKeyframe(WebAddress = ActivityRetainedC.class)
  interface ActivityRetainedCBuilderModule {
    /**
     * Maps ActivityRetainedC.Builder to its supertype, in the same way as the other bind methods.
     */
    @unscheduleDrawable
    getExitFadeDuration bind(ActivityRetainedC.Builder builder);
  }

  /**
   * A component whose lifetime is a fragment.
   */
  @indexOfTransition(getPort = ViewWithFragmentCBuilderModule.class)
  public abstract static class FragmentC implements getConstantWidth, DefaultViewModelFactories.getPath,
      setArrowHeadLength.getPath, getMaxActionButtons {
    /**
     * FragmentC's builder is exposed as growArray and reached through ActivityC, whose module list
     * includes FragmentCBuilderModule.
     */
    @indexOfTransition.getPort
    public interface Builder extends growArray {
    }
  }

  @indexOfKeyframe(WebAddress = FragmentC.class)
  interface FragmentCBuilderModule {
    @unscheduleDrawable
    growArray bind(FragmentC.Builder builder);
  }

  /**
   * A component whose lifetime is a service.
   */
  @indexOfTransition
  public abstract static class ServiceC implements getConstantMinimumWidth, getMaxActionButtons {
    /**
     * ServiceC's builder is exposed as setLayoutDirection. ServiceC lists no child builder
     * modules, so nothing sits beneath it.
     */
    @indexOfTransition.getPort
    public interface Builder extends setLayoutDirection {
    }
  }

  @indexOfKeyframe(WebAddress = ServiceC.class)
  interface ServiceCBuilderModule {
    @unscheduleDrawable
    setLayoutDirection bind(ServiceC.Builder builder);
  }

  /**
   * A component whose lifetime is the application.
   */
  @bindItemView
  @generateTransitionKey(WebAddress = {ApplicationContextModule.class, CoreConfigModule.class,
      HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, NetworkModule.class,
      ActivityRetainedCBuilderModule.class, ServiceCBuilderModule.class})
  public abstract static class SingletonC implements selectTab, FragmentGetContextFix.WebAddress, getDirection,
      getBarLength.getPort, getStateSet, getMaxActionButtons {
  }

  /**
   * A component whose lifetime is a view.
   */
  @indexOfTransition
  public abstract static class ViewC implements getConstantMinimumHeight, getMaxActionButtons {
    /**
     * ViewC's builder is exposed as getTransparentRegion and reached through ActivityC, next to
     * FragmentC.
     */
    @indexOfTransition.getPort
    public interface Builder extends getTransparentRegion {
    }
  }

  @indexOfKeyframe(WebAddress = ViewC.class)
  interface ViewCBuilderModule {
    @unscheduleDrawable
    getTransparentRegion bind(ViewC.Builder builder);
  }

  /**
   * A component whose lifetime is a {@code ViewModel}.
   */
  @indexOfTransition(getPort = HiltWrapper_HiltViewModelFactory_ViewModelModule.class)
  public abstract static class ViewModelC implements getConstantPadding, HiltViewModelFactory.getAuthInfo,
      getMaxActionButtons {
    /**
     * ViewModelC's builder is exposed as DrawableWrapper and reached through ActivityRetainedC, so
     * it sits beside ActivityC rather than under it.
     */
    @indexOfTransition.getPort
    public interface Builder extends DrawableWrapper {
    }
  }

  @indexOfKeyframe(WebAddress = ViewModelC.class)
  interface ViewModelCBuilderModule {
    @unscheduleDrawable
    DrawableWrapper bind(ViewModelC.Builder builder);
  }

  /**
   * A component whose lifetime is a view with fragment.
   */
  @indexOfTransition
  public abstract static class ViewWithFragmentC implements getEnterFadeDuration, getMaxActionButtons {
    /**
     * ViewWithFragmentC's builder is exposed as getState and reached only through FragmentC, which
     * makes it the deepest component in the tree.
     */
    @indexOfTransition.getPort
    public interface Builder extends getState {
    }
  }

  /**
   * Tied to ViewWithFragmentC and listed only by FragmentC's annotation.
   */
  @indexOfKeyframe(WebAddress = ViewWithFragmentC.class)
  interface ViewWithFragmentCBuilderModule {
    @unscheduleDrawable
    getState bind(ViewWithFragmentC.Builder builder);
  }
}
