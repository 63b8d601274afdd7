/*
 * Tracks whether a fragment is really on screen and turns that into onFragmentShow and
 * onFragmentHide events. Each signal that can change visibility (view attach, resume, user-visible
 * hint, hidden change) re-evaluates isFragmentShow, which needs a created view, the hint,
 * isVisible and a shown parent. mFragmentShow makes the events fire only on transitions: a show
 * calls onQueryData, and both events cascade to child BaseFragments. Subclasses supply
 * onFragmentCreate, onInitData and onQueryData, called from onCreate, onActivityCreated and each
 * show.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.chat.log.SDKLog;

import java.util.List;

public abstract class BaseFragment extends Fragment implements View.OnAttachStateChangeListener
{
    private static final String TAG = "BaseFragment";
    /**
     * Static, so show and hide logging is switched for every instance at once.
     */
    private static boolean DEBUG = true;

    /**
     * Set in onCreateView, so a subclass that overrides it must call super or isFragmentShow stays
     * false.
     */
    private boolean mCreateView = false;
    private boolean mFragmentShow = false; //当前fragment是不是显示出来了

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        onFragmentCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mCreateView = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        SDKLog.d(TAG, "onViewCreated");
        view.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v)
    {
        SDKLog.d(TAG, "onViewAttachedToWindow");
        // When attached but not counted as shown, for example with the hint false or the parent
        // hidden, a hide is sent; when not visible at all, nothing is done.
        if (isFragmentShow())
        {
            onFragmentShow();
        }
        else if (isVisible())
        {
            onFragmentHide();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v)
    {
        SDKLog.d(TAG, "onViewDetachedFromWindow");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        onInitData();
    }

    @Override
    public void onResume()
    {
        SDKLog.d(TAG, "onResume");
        super.onResume();
        if (isFragmentShow())
        {
            onFragmentShow();
        }
        else if(isVisible())
        {
            onFragmentHide();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // A view made again (e.g. when the back stack is popped) is shown, and queried, anew.
        mFragmentShow = false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isFragmentShow())
        {
            onFragmentShow();
        }
        else if(isVisible())
        {
            onFragmentHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Uses the hidden flag directly rather than isFragmentShow, so the hint and the parent
        // state are not consulted here.
        if (hidden)
        {
            onFragmentHide();
        }
        else
        {
            onFragmentShow();
        }
    }

    /**
     * 判断Fragment是否显示
     */
    protected boolean isFragmentShow()
    {
        return mCreateView && getUserVisibleHint() && isVisible() && isParentFragmentShow();
    }

    protected void onFragmentShow()
    {
        if (DEBUG)Log.d(TAG, "onFragmentShow " + this);
        // Already shown: returning keeps onQueryData from running again on repeated signals.
        if (mFragmentShow) return;

        mFragmentShow = true;
        onQueryData();
        dispatchParentFragmentShow();
    }

    /**
     * 判断Fragment是否隐藏
     */
    protected boolean isFragmentHide()
    {
        return !isFragmentShow();
    }

    protected void onFragmentHide()
    {
        if (DEBUG)Log.d(TAG, "onFragmentHide " + this);
        // Nothing to hide unless a show was recorded, so children are told only once.
        if (!mFragmentShow) return;

        mFragmentShow = false;
        dispatchParentFragmentHide();
    }

    /**
     * Each child is re-checked with its own isFragmentShow, so a child whose hint is false stays
     * hidden even though this parent is shown.
     */
    private void dispatchParentFragmentShow()
    {
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null && !childFragments.isEmpty())
        {
            for (Fragment fragment : childFragments)
            {
                if (fragment instanceof BaseFragment)
                {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    if (baseFragment.isFragmentShow())
                    {
                        baseFragment.onFragmentShow();
                    }
                }
            }
        }
    }

    /**
     * Mirror of the show cascade; the child's own mFragmentShow guard ignores the hide if it was
     * never shown.
     */
    private void dispatchParentFragmentHide()
    {
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null && !childFragments.isEmpty())
        {
            for (Fragment fragment : childFragments)
            {
                if (fragment instanceof BaseFragment)
                {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    if (baseFragment.isFragmentHide())
                    {
                        baseFragment.onFragmentHide();
                    }
                }
            }
        }
    }

    protected boolean isParentFragmentShow()
    {
    	//若有parentFragment则执行这些语句,否则返回true
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null)
        {
            return true;
        }
        else if (parentFragment instanceof BaseFragment)
        {
            return ((BaseFragment) parentFragment).isFragmentShow();
        }
        // A parent that is not a BaseFragment cannot report its state and counts as not shown, so
        // isFragmentShow is false for its children.
        return false;
    }

    /**
     * Opposite of isParentFragmentShow in each case: no parent means not hidden, and a
     * non-BaseFragment parent means hidden.
     */
    protected boolean isParentFragmentHide()
    {
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null)
        {
            return false;
        }
        else if (parentFragment instanceof BaseFragment)
        {
            return ((BaseFragment) parentFragment).isFragmentHide();
        }
        return true;
    }

    protected abstract void onInitData();


    protected abstract void onQueryData();

    protected abstract void onFragmentCreate(Bundle savedInstanceState);
    
    /**
     * Default no-op; ChatSubTabFragment overrides these four hooks to forward them to its current
     * child.
     */
    public void recordState()
    {
    }
    
    public void clearState()
    {
    }

	public boolean isSoftKeyBoardShow()
	{
		return false;
	}
	
	public void hideExpandView()
	{
	}
}
