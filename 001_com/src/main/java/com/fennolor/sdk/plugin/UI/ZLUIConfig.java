/*
 * Holds one process-wide configuration of which third-party login buttons to hide, how to size the
 * buttons that stay visible, and the chosen register type. getInstance builds the single instance
 * with a default hide list. setHidePlatformList and removeHidePlatformList then grow or shrink
 * that list under the instance lock. setSupportPlatformByServer asks getHideIds to turn the list
 * into view ids through fixed per-platform slot indices, hides those views and sizes the rest from
 * how many remain. checkHideThirdLogin and isHidePlatform work by platform name instead, and also
 * read a "<Name>_hide" string resource from the app.
 */
package com.fennolor.sdk.plugin.UI;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.plugin.ThirdSDKUtils;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZLUIConfig {
    public static final String REGISTER_TYPE_ALL = "all";
    public static final String REGISTER_TYPE_EMAIL = "email";

    /**
     * Volatile so that the unlocked read in getInstance sees a fully built instance.
     */
    private static volatile ZLUIConfig mInstance;
    /**
     * Platform names to hide, shared by every method here. It is null on an instance not made
     * through getInstance; getHideIndices and checkHideThirdLogin allow for that.
     */
    private List<String> mHidePlatformList = null;
    /**
     * Row height in dp for each sized item, converted to pixels with the current context's display
     * metrics.
     */
    private static int itemHeight = 40; // dp
    /**
     * Null until setRegisterType is called; getRegisterType reports null as an empty string.
     */
    private String registerType;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static ZLUIConfig getInstance() {
        if (mInstance == null) {
            synchronized (ZLUIConfig.class) {
                if (mInstance == null) {
                    // published only once its hide list is filled
                    ZLUIConfig config = new ZLUIConfig();
                    config.mHidePlatformList = new ArrayList<String>();
                    config.mHidePlatformList.add(ThirdSDKUtils.PLATFORM_VK);
                    config.mHidePlatformList.add(ThirdSDKUtils.PLATFORM_LINE);
                    config.mHidePlatformList.add(ThirdSDKUtils.PLATFORM_INSTAGRAM);
                    config.mHidePlatformList.add(ThirdSDKUtils.PLATFORM_KAKAO);
                    config.mHidePlatformList.add(ThirdSDKUtils.PLATFORM_GPG);
                    mInstance = config;
                }
            }
        }
        return mInstance;
    }

    // 设置第三方登录平台如何显示和显示宽度
    public void setSupportPlatformByServer(boolean isLandscape, LinearLayout thirdContainer, ArrayList<Integer> visibleItems,
                                           int layoutWidth) {
        int realSupLen = visibleItems.size();

        ArrayList<Integer> platformIds = new ArrayList<Integer>();
        platformIds.addAll(visibleItems);
        // hideIds comes back in pairs of positions when both exist. For example, 6 items with one
        // hide index whose two positions both exist leave 6 - 2 = 4 shown.
        List<Integer> hideIds = getHideIds(isLandscape, visibleItems);
        realSupLen = realSupLen - hideIds.size();

        // With nothing left to show, every listed view is hidden and no sizing is done.
        if(realSupLen < 1) {
            for (Integer id: platformIds) {
                View view = thirdContainer.findViewById(id);
                if(view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            return ;
        }

        // Items go two to a row, and (n + 1) / 2 rounds up, so 4 items give 2 and 5 give 3.
        int rows = (realSupLen + 1) / 2;
        int cnt = 0;


        // Splits the width in dp evenly and keeps 1 dp per gap. For example, layoutWidth 201 with
        // 2 gives (201 - 1) / 2 = 100.
        int everyWidth = (layoutWidth - (rows - 1)) / rows;
        for (Integer id: platformIds) {
            View view = thirdContainer.findViewById(id);
            if(view == null)
                continue;
            // Resetting to visible first lets a view hidden on an earlier call reappear once it is
            // no longer in the hide set.
            view.setVisibility(View.VISIBLE);
            if(hideIds.contains(id)) {
                ZLLog.getInstance().d("ZLUIConfig setSupportPlatformByServerhide view id :" + id);
                view.setVisibility(View.GONE);
                continue;
            }
            // cnt counts only shown views. Only the 1st, 3rd, 5th and so on get new layout params;
            // the views between keep their own.
            ++cnt;
            if(cnt % 2 == 0)
                continue;

            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Uses the SDK's current context, not the container's, for the display metrics.
            lp.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, everyWidth, FennoLorSDK.getCurContext().getResources().getDisplayMetrics());
            lp.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, FennoLorSDK.getCurContext().getResources().getDisplayMetrics());
            view.setLayoutParams(lp);
        }
    }


    /**
     * Adds to the list rather than replacing it, so a name may appear twice; getHideIndices
     * ignores the repeat.
     */
    public synchronized void setHidePlatformList(List<String> platforms) {
        this.mHidePlatformList.addAll(platforms);
    }

    /**
     * removeAll drops every copy of each given name.
     */
    public synchronized void removeHidePlatformList(List<String> platforms) {
        this.mHidePlatformList.removeAll(platforms);
    }

    /**
     * Returns the shared list itself, without the lock, so any change a caller makes alters what
     * this class hides.
     */
    public List<String> getSdkCheckHidePlatformList()  {
        return this.mHidePlatformList;
    }

    // 根据隐藏列表得到具体隐藏位置id值
    public synchronized List<Integer> getHideIds(boolean isLandscape, ArrayList<Integer> platformIds) {
        // Each hide index stands for the positions 2*index and 2*index + 1 in the id list, and the
        // ids at both are returned when they exist. When the even position is the lone last item
        // of an odd-sized list, the item before it is hidden in place of the missing neighbour,
        // and both last-pair markers move back by two.
        ArrayList<Integer> hidePlatformPos = new ArrayList<Integer>();
        List<Integer> hideIndex = getHideIndices(isLandscape);
        int lastOddIndex = platformIds.size() - 1;           // 从列表后面查找
        int lastEvenIndex = lastOddIndex - 1;
        for (Integer index : hideIndex) {
            int evenIndex = index * 2;
            int oddIndex = evenIndex + 1;
            // Example: 5 ids a to e with index 2 give even 4, which equals lastOddIndex 4, so d
            // (position 3) and then e (position 4) are returned.
            if (evenIndex == lastOddIndex) {
                // 纵向行布局：3行2列布局最后一排只有孤零零的一个控件，需要向上移动居中
                if(lastEvenIndex >= 0 && lastEvenIndex < platformIds.size()){      //查找唯一元素向前移动一个位置的隐藏元素
                    hidePlatformPos.add(platformIds.get(lastEvenIndex));
                }
                lastOddIndex -= 2;
                lastEvenIndex -= 2;
            }else{
                ZLLog.getInstance().d("ZLUiConfig hide index:" + oddIndex);
                if (oddIndex >= 0 && oddIndex < platformIds.size()) {
                    hidePlatformPos.add(platformIds.get(oddIndex));
                }
            }

            // Once a pair has used the current last even slot, the marker moves back a pair.
            if (oddIndex == lastEvenIndex) {
                lastEvenIndex -= 2;
            }

            ZLLog.getInstance().d("ZLUiConfig hide index:" + evenIndex);
            if (evenIndex >= 0 && evenIndex < platformIds.size()) {
                hidePlatformPos.add(platformIds.get(evenIndex));
            }
        }
        return hidePlatformPos;
    }

    // 获取需要隐藏的item索引
    private List<Integer> getHideIndices(boolean isLandscape) {
        // A null hide list gives an empty result. Platforms with no index are skipped, and an
        // index is counted once however many platforms share it.
        List<Integer> hideIndecies = new ArrayList<Integer>();
        if (mHidePlatformList != null) {
            for (String platform : mHidePlatformList) {
                int ret = getPlatformIndex(isLandscape, platform);
                if (ret != -1 && !hideIndecies.contains(ret))
                    hideIndecies.add(ret);
            }

        } else {
            ZLLog.getInstance().d("ShowPlatformList Is Null");
        }
        return hideIndecies;
    }

    /**
     * Adds one in portrait, so "qq" is slot 1 in landscape and 2 in portrait; unknown names stay
     * -1.
     */
    private int getPlatformIndex(boolean isLandscape, String platform) {
        int index = -1;
        int ret = getPlatformIndex(platform);
        if (ret != -1) {
            index = ret + (isLandscape ? 0 : 1);
        }
        return index;
    }

    private int getPlatformIndex(String platform) {
        // Matches exact lowercase names only. Several names share a slot, so hiding any one of
        // them hides that whole slot.
        if (platform.equals("fennolor")) {
            return 0;
        } else if (platform.equals("wechat")) {
            return 0;
        } else if (platform.equals("facebook")) {
            return 0;
        } else if (platform.equals("qq")) {
            return 1;
        } else if (platform.equals("googleplay")) {
            return 1;
        } else if (platform.equals("weibo")) {
            return 2;
        } else if (platform.equals("vk")) {
            return 2;
        }
        return -1;
    }

    /**
     * 根据用户类型获取平台
     */
    public String getPlatformByUserType(int type) {
        // Types 6 and 7 are tested before the < 4 range, which also takes negative values.
        // Unmatched types, such as 4, 5 or anything above 17, give an empty string.
        String platform = "";
        if (type == 6) {
            platform = ThirdSDKUtils.PLATFORM_FB;
        } else if (type == 7) {
            platform = ThirdSDKUtils.PLATFORM_GP;
        } else if (type < 4) {
            platform = ThirdSDKUtils.PLATFORM_ZL;
        } else if (type == 14){
            platform = ThirdSDKUtils.PLATFORM_TWITTER;
        }  else if (type == 8) {
            platform = ThirdSDKUtils.PLATFORM_VK;
        }else if (type == 13) {
            platform = ThirdSDKUtils.PLATFORM_INSTAGRAM;
        }else if (type == 12) {
            platform = ThirdSDKUtils.PLATFORM_LINE;
        }else if(16 == type) {
            platform = ThirdSDKUtils.PLATFORM_KAKAO;
        } else if ((17 == type)) {
            platform = ThirdSDKUtils.PLATFORM_GPG;
        }
        return platform;
    }

    /**
     * 根据配置判断是否隐藏第三方平台
     */
    public boolean isHidePlatform(Context context, String platform) {
        // The hide list wins. Otherwise a string resource named by the platform with its first
        // letter capitalised plus "_hide" (for example "Weibo_hide" for "weibo") must read exactly
        // "true".
        if (mHidePlatformList.contains(platform)) return true;

        String ret = "";
        try {
            // 将平台字符串的首字母改为大写
            StringBuilder sb = new StringBuilder();
            sb.append(Character.toUpperCase(platform.charAt(0)));
            sb.append(platform.substring(1));

            ret = context.getString(context.getResources()
                    .getIdentifier(sb.toString() + "_hide",
                                    "string", context.getPackageName()));
        } catch ( Exception e) {
            // A missing resource makes getIdentifier return 0 and getString throw. That exception,
            // and any other, such as one from an empty name, is logged and the result is false.
            ZLLog.getInstance().d(e.getMessage());
        }
        return "true".equals(ret);
    }

    /**
     * Hides by name in a map of name to view, unlike the id-based setSupportPlatformByServer. If
     * either the hide list or the map is empty it returns before the visibility reset and before
     * any resource check.
     */
    public void checkHideThirdLogin(boolean isLandscape, HashMap<String, View> thirdLoginViews) {
        if (mHidePlatformList == null || mHidePlatformList.isEmpty()) {
            ZLLog.getInstance().d("ZLUIConfig checkHideThirdLogin mHidePlatformList is empty!");
            return;
        }
        if (thirdLoginViews == null || thirdLoginViews.isEmpty()) {
            ZLLog.getInstance().d("ZLUIConfig checkHideThirdLogin thirdLoginViews is empty!");
            return;
        }

        // Making every view visible first means the outcome depends only on the current list and
        // resources.
        for (View view : thirdLoginViews.values()) {
            view.setVisibility(View.VISIBLE);
        }

        for (String platform : mHidePlatformList) {

            if (thirdLoginViews.containsKey(platform)) {
                View v = thirdLoginViews.get(platform);
                if (v == null) continue;
                // Portrait uses INVISIBLE, so the button keeps its space; landscape uses GONE,
                // which takes it out of the layout.
                if (!isLandscape) {
                    v.setVisibility(View.INVISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }

        }
        // Resources can only add hiding here. Platforms outside these checks are never looked up,
        // and a value other than "true" leaves the view as set above.
        if (thirdLoginViews.containsKey(ThirdSDKUtils.PLATFORM_VK)) {
            checkForceHide(isLandscape, thirdLoginViews, ThirdSDKUtils.PLATFORM_VK);
        }
        if (thirdLoginViews.containsKey(ThirdSDKUtils.PLATFORM_FB)) {
            checkForceHide(isLandscape, thirdLoginViews, ThirdSDKUtils.PLATFORM_FB);
        }
        if (thirdLoginViews.containsKey(ThirdSDKUtils.PLATFORM_GP)) {
            checkForceHide(isLandscape, thirdLoginViews, ThirdSDKUtils.PLATFORM_GP);
        }
        if (thirdLoginViews.containsKey(ThirdSDKUtils.PLATFORM_GPG)) {
            checkForceHide(isLandscape, thirdLoginViews, ThirdSDKUtils.PLATFORM_GPG);
        }
        if (thirdLoginViews.containsKey(ThirdSDKUtils.PLATFORM_LINE)) {
            checkForceHide(isLandscape, thirdLoginViews, ThirdSDKUtils.PLATFORM_LINE);
        }

        if (thirdLoginViews.containsKey(ThirdSDKUtils.PLATFORM_INSTAGRAM)) {
            checkForceHide(isLandscape, thirdLoginViews, ThirdSDKUtils.PLATFORM_INSTAGRAM);
        }
        if (thirdLoginViews.containsKey(ThirdSDKUtils.PLATFORM_TWITTER)) {
            checkForceHide(isLandscape, thirdLoginViews, ThirdSDKUtils.PLATFORM_TWITTER);
        }

        // Needs no key check, because checkForceHide returns when the view is missing.
        checkForceHide(isLandscape, thirdLoginViews, ThirdSDKUtils.PLATFORM_KAKAO);

    }

    /**
     * 根据资源中的 "<平台>_hide" 字符串配置判断是否强制隐藏平台控件
     */
    private void checkForceHide(boolean isLandscape, HashMap<String, View> thirdLoginViews, String platform) {
        // Follows the same resource rule as isHidePlatform, but takes its context from the view.
        // It catches only Resources.NotFoundException, so other exceptions reach the caller.
        View view = thirdLoginViews.get(platform);
        if (view == null) return;
        Context context = view.getContext();
        String ret = "";
        try {
            // 将平台字符串的首字母改为大写
            StringBuilder sb = new StringBuilder();
            sb.append(Character.toUpperCase(platform.charAt(0)));
            sb.append(platform.substring(1));

            ret = context.getString(context.getResources()
                    .getIdentifier(sb.toString() + "_hide",
                            "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            ZLLog.getInstance().d(e.getMessage());
            return;
        }
        if ("true".equals(ret)) {
            if (!isLandscape) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    public String getRegisterType() {
        return this.registerType == null ? "" : this.registerType;
    }

}
