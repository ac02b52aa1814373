/*
 * Bridges a generic call layer (BridgeBase) to the Moloco publisher SDK. getSdkVersion reads a
 * field of Moloco's BuildConfig through the ServiceLocator reader, resolveClass turns a name
 * string into one of the Moloco classes, and createFunctionMap registers three handlers: one
 * returns the Moloco singleton, one reads a banner's show listener and one sets it. Every name
 * compared or used as a key is produced at run time by decodeXor or decodeShift, which lock their
 * own scratch state. The static counters flowCounter and flowParity are rewritten by nearly every
 * method, so all calls share and advance them.
 */
package com.ironsource.adqualitysdk.sdk.moloco;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.moloco.sdk.BuildConfig;
import com.moloco.sdk.publisher.AdFormatType;
import com.moloco.sdk.publisher.AdShowListener;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.BannerAdShowListener;
import com.moloco.sdk.publisher.FullscreenAd;
import com.moloco.sdk.publisher.InterstitialAd;
import com.moloco.sdk.publisher.InterstitialAdShowListener;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.RewardedInterstitialAd;
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener;
import com.moloco.sdk.publisher.init.MolocoInitParams;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticAdActivity;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MolocoAdapter extends BridgeBase {
    /**
     * Key for decodeXor; its low 16 bits, multiplied by each character's position, are mixed into
     * that character.
     */
    private static long decodeKey = 308114721020888028L;
    /**
     * flowCounter and flowParity advance each other: a method adds a constant to one and stores
     * the result mod 128 in the other, so both stay in 0..127 and the branch a method takes
     * depends on every earlier call.
     */
    private static int flowCounter;
    /**
     * Subtracted from every character in decodeShift after the offset is added, so the net shift
     * is offset minus 53; an offset of 154 moves each character up by 101.
     */
    private static int charShift = 53;
    private static int flowParity = 1;

    /**
     * Entry point for the first handler in createFunctionMap; it wraps getMolocoInstance between
     * two counter updates. Trace from the initial flowCounter of 0: i is 97, so flowParity becomes
     * 97 and the odd branch fetches the instance; then 97 + 11 = 108 is stored in flowCounter, 108
     * is even, the selector is 69 rather than 30, and the instance is returned.
     */
    static Object callGetMolocoInstance() {
        int i = flowCounter + 97;
        flowParity = i % 128;
        Object instance;
        if ((i % 2 == 0 ? 0 : 1) != 1) {
            instance = getMolocoInstance();
            try {
                int i1 = 64 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            instance = getMolocoInstance();
        }
        int i1 = flowParity + 11;
        flowCounter = i1 % 128;
        if ((i1 % 2 != 0 ? 30 : 69) != 30) {
            return instance;
        }
        try {
            int i2 = 38 / 0;
            return instance;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Wrapper used by the second handler; it returns the banner's listener unchanged and advances
     * flowParity before the call and flowCounter after it.
     */
    static BannerAdShowListener callGetBannerListener(Banner banner) {
        int i = flowCounter + 89;
        flowParity = i % 128;
        int i1 = i % 2;
        BannerAdShowListener listener = getBannerListener(banner);
        int i2 = flowParity + 57;
        flowCounter = i2 % 128;
        int i3 = i2 % 2;
        return listener;
    }

    /**
     * Wrapper used by the third handler; the listener is set first, and only then is the parity of
     * flowParity + 43 acted on.
     */
    static void callSetBannerListener(Banner banner, BannerAdShowListener listener) {
        int i = flowParity + 43;
        flowCounter = i % 128;
        int i1 = i % 2 != 0 ? 1 : 0;
        setBannerListener(banner, listener);
        if (i1 != 0) {
            try {
                int i2 = 70 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * The string goes straight to BridgeBase, and what it means is decided there.
     */
    public MolocoAdapter(String str) {
        super(str);
    }

    /**
     * Reads a field of Moloco's BuildConfig through the ServiceLocator reader and uses a decoded
     * string as the field name. Any Throwable from the timeout query, the decoding or the read
     * makes the method return null.
     */
    @Override
    public final String getSdkVersion() {
        int i = flowCounter + 81;
        flowParity = i % 128;
        int i1 = i % 2;
        int i2;
        String str;
        try {
            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            // Sign of the global action key timeout (-1, 0 or 1), so the seed passed to decodeXor
            // is 2, 1 or 0.
            int i3 = globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1;
            i2 = 1;
            str = ServiceLocator.getInstance().getReader().readField(BuildConfig.class,
                    decodeXor("",
                    1 - i3).intern());
        } catch (Throwable unused) {
            return null;
        }
        // Counter update after a successful read; the value read is returned when flowParity + 23
        // is even.
        int i3 = flowParity + 23;
        flowCounter = i3 % 128;
        if ((i3 % 2 == 0 ? 0 : i2) == 0) {
            return str;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Maps an encoded class name to the Moloco SDK class it stands for.
    @Override
    final Class resolveClass(String str) {
        // Lookup has two stages: the first switch finds a candidate by hash code and confirms it
        // with equals against a decoded name, giving an index, and the second switch turns that
        // index into a class. The lookup runs only when flowParity + 95 is even.
        int i = flowParity + 95;
        flowCounter = i % 128;
        // Starts at 2 because the -316379660 case breaks on a match without assigning; a string
        // with that hash that equals its decoded name therefore resolves to MolocoAd.class.
        int classIndex = 2;
        if (i % 2 == 0) {
            int hashCode = str.hashCode();
            int filler = 49;
            int flagTrue = 1;
            int flagFalse = 0;
            // Hash codes can collide, so every case repeats the check with equals; a string whose
            // hash matches a case but whose text differs gets index -1 and the method returns
            // null.
            switch (hashCode) {
                case -1984684559:
                    if ((str.equals(decodeXor("",
                            ViewConfiguration.getFadingEdgeLength() >> 16).intern()) ? 1 : flagFalse) != 1) {
                        classIndex = -1;
                        break;
                    }
                    classIndex = 1;
                    break;
                case -1940439161:
                    {
                        if ((str.equals(decodeXor("",
                                Drawable.resolveOpacity(0, 0)).intern()) ? 15 : 51) != 15) {
                            classIndex = -1;
                            break;
                        }
                        int i5 = flowParity + 123;
                        flowCounter = i5 % 128;
                        int i6 = i5 % 2;
                        classIndex = 0;
                        break;
                    }
                case -1921270373:
                    if (str.equals(decodeXor("",
                            -1 - (byte) KeyEvent.getModifierMetaStateMask()).intern())) {
                        classIndex = 18;
                        break;
                    }
                    classIndex = -1;
                    break;
                case -1483746188:
                    if (str.equals(decodeXor("",
                            ViewConfiguration.getScrollBarSize() >> 8).intern())) {
                        // On a match the counter parity picks the index: an even flowCounter + 67
                        // gives 4 (AdShowListener) and an odd one gives 3 (AdFormatType).
                        int i5 = flowCounter + 67;
                        flowParity = i5 % 128;
                        if (i5 % 2 == 0) {
                            classIndex = 4;
                            break;
                        }
                        classIndex = 3;
                        break;
                    }
                    classIndex = -1;
                    break;
                case -1473265726:
                    // Color.red(0) is 0 and TextUtils.indexOf("", '0') is -1, so this name is
                    // decoded with rotation 8, offset 151 and reversal on.
                    if (str.equals(decodeShift((ViewConfiguration.getPressedStateDuration() >> 16) + 31,
                            "",
                            7 - TextUtils.indexOf("", '0'), 151 - Color.red(0), true).intern())) {
                        int i5 = flowParity + 1;
                        flowCounter = i5 % 128;
                        // An odd counter gives 76, which no case of the second switch handles, so
                        // the result is null; an even counter gives 6, which resolves to Banner.
                        classIndex = i5 % 2 != 0 ? 76 : 6;
                        break;
                    }
                    classIndex = -1;
                    break;
                case -1435839138:
                    if ((!str.equals(decodeShift(12 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                            "", 2 - View.MeasureSpec.getMode(0),
                            (ViewConfiguration.getTouchSlop() >> 8) + 153, false).intern()) ? 0 : flagTrue) != 0) {
                        int i5 = flowParity + 81;
                        flowCounter = i5 % 128;
                        // An odd counter gives 53, which the second switch maps to null; an even
                        // counter gives 8, which resolves to FullscreenAd.
                        classIndex = i5 % 2 != 0 ? 53 : 8;
                        break;
                    }
                    classIndex = -1;
                    break;
                case -1413560652:
                    {
                        int i5 = (ViewConfiguration.getFadingEdgeLength() >> 16) + 14;
                        int i6 = 49 - AndroidCharacter.getMirror('0');
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        if (str.equals(decodeShift(i5, "", i6,
                                155 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1), false)
                                .intern())) {
                            classIndex = 4;
                            break;
                        }
                        classIndex = -1;
                        break;
                    }
                case -1323289850:
                    {
                        int i5 = 91 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                        int i6 = View.combineMeasuredStates(0, 0) + 78;
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        if (str.equals(decodeShift(i5,
                                "",
                                i6, (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 153, false)
                                .intern())) {
                            classIndex = 17;
                            break;
                        }
                        classIndex = -1;
                        break;
                    }
                case -789262976:
                    if (str.equals(decodeShift(KeyEvent.getDeadChar(0, 0) + 16,
                            "",
                            14 - (android.os.Process.myPid() >> 22),
                            (ViewConfiguration.getJumpTapTimeout() >> 16) + 154, true).intern())) {
                        classIndex = 16;
                        break;
                    }
                    classIndex = -1;
                    break;
                case -671875674:
                    {
                        float complexToFloat = TypedValue.complexToFloat(0);
                        if ((str.equals(decodeShift((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 13,
                                "",
                                View.resolveSizeAndState(0, 0, 0) + 4, TextUtils.indexOf("", "") + 154, false).intern())
                                ? 83 : 38) != 38) {
                            classIndex = 11;
                            break;
                        }
                        classIndex = -1;
                        break;
                    }
                case -556413696:
                    {
                        int i5 = 26 - (ViewConfiguration.getTouchSlop() >> 8);
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        // The selector is 68 when the text differs and 49 when it matches; on a
                        // match an odd flowParity + 57 gives 4 (AdShowListener) and an even one
                        // gives 10 (InterstitialAdShowListener).
                        if ((!str.equals(decodeShift(i5,
                                "",
                                16 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                                TextUtils.getOffsetBefore("", 0) + 156, true).intern()) ? 68 : filler) != 68) {
                            int i6 = flowParity + 57;
                            flowCounter = i6 % 128;
                            if (i6 % 2 != 0) {
                                classIndex = 4;
                                break;
                            }
                            classIndex = 10;
                            break;
                        }
                        classIndex = -1;
                        break;
                    }
                case -543102915:
                    {
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        if (str.equals(decodeXor("",
                                packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1).intern())) {
                            classIndex = 12;
                            break;
                        }
                        classIndex = -1;
                        break;
                    }
                case -517600968:
                    if (str.equals(decodeXor("",
                            TextUtils.indexOf("", "", 0, 0)).intern())) {
                        classIndex = 15;
                        break;
                    }
                    classIndex = -1;
                    break;
                case -316379660:
                    if (str.equals(decodeShift(8 - View.getDefaultSize(0, 0), "",
                            Color.argb(0, 0, 0, 0) + 7, (ViewConfiguration.getEdgeSlop() >> 16) + 150, true).intern())) {
                        break;
                    }
                    classIndex = -1;
                    break;
                case 320151695:
                    if ((!str.equals(decodeShift(Color.alpha(0) + 14,
                            "",
                            5 - View.getDefaultSize(0, 0), 155 - Color.red(0), false).intern()) ? 0 : flagTrue) != 0) {
                        classIndex = 9;
                        break;
                    }
                    classIndex = -1;
                    break;
                case 664452134:
                    if (str.equals(decodeShift(77 - KeyEvent.getDeadChar(0, 0),
                            "",
                            TextUtils.getOffsetBefore("", 0) + 48, TextUtils.indexOf("", "", 0) + 153, false).intern())) {
                        int i5 = flowParity + 91;
                        flowCounter = i5 % 128;
                        // An odd counter gives 92, which maps to null; an even one gives 19, which
                        // resolves to VastActivity.
                        classIndex = i5 % 2 != 0 ? 92 : 19;
                        break;
                    }
                    classIndex = -1;
                    break;
                case 704479150:
                    if (str.equals(decodeShift(33 - ExpandableListView.getPackedPositionChild(0L),
                            "",
                            12 - (ViewConfiguration.getScrollBarSize() >> 8), 156 - Color.alpha(0), true).intern())) {
                        classIndex = 13;
                        break;
                    }
                    classIndex = -1;
                    break;
                case 1395486086:
                    if (str.equals(decodeShift(12 - ExpandableListView.getPackedPositionChild(0L),
                            "",
                            7 - KeyEvent.keyCodeFromString(""), ExpandableListView.getPackedPositionChild(0L) + 156,
                            false).intern())) {
                        classIndex = 14;
                        break;
                    }
                    classIndex = -1;
                    break;
                case 1928690944:
                    if ((str.equals(decodeXor("",
                            android.os.Process.getThreadPriority(0) + 20 >> 6).intern()) ? 48 : 59) != 48) {
                        classIndex = -1;
                        break;
                    }
                    classIndex = 7;
                    break;
                case 1982491468:
                    {
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        if ((!str.equals(decodeXor("",
                                complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1).intern()) ? 1 : flagFalse)
                                != 1) {
                            int i5 = flowCounter + 25;
                            flowParity = i5 % 128;
                            int i6 = i5 % 2;
                            classIndex = 5;
                            break;
                        }
                        classIndex = -1;
                        break;
                    }
                default:
                    classIndex = -1;
                    break;
            }
            // Several indices share a class (5 and 6 for Banner, 14 and 15 for MraidActivity, 16
            // and 17 for StaticAdActivity, 18 and 19 for VastActivity); -1 and any other unlisted
            // index return null.
            switch (classIndex) {
                case 0:
                    return MolocoInitParams.class;
                case 1:
                    return Moloco.class;
                case 2:
                    return MolocoAd.class;
                case 3:
                    return AdFormatType.class;
                case 4:
                    return AdShowListener.class;
                case 5:
                case 6:
                    return Banner.class;
                case 7:
                    return BannerAdShowListener.class;
                case 8:
                    return FullscreenAd.class;
                case 9:
                    return InterstitialAd.class;
                case 10:
                    return InterstitialAdShowListener.class;
                case 11:
                    return MediationInfo.class;
                case 12:
                    return RewardedInterstitialAd.class;
                case 13:
                    return RewardedInterstitialAdShowListener.class;
                case 14:
                case 15:
                    return MraidActivity.class;
                case 16:
                case 17:
                    return StaticAdActivity.class;
                case 18:
                case 19:
                    return VastActivity.class;
                default:
                    return null;
            }
        }
        str.hashCode();
        try {
            ((MolocoAdapter) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    final Map<String, BridgeBase.BridgeHandler> createFunctionMap() {
        // A fresh map is built on each call; its keys are decoded names, and each handler ignores
        // the CallContext and reads positional arguments from the list.
        Map<String, BridgeBase.BridgeHandler> hashMap = new HashMap<>();
        // TextUtils.indexOf finds nothing in an empty range and returns -1, so the seed for this
        // key is -1 + 1 = 0.
        hashMap.put(decodeXor("",
                TextUtils.indexOf("", '0', 0, 0) + 1).intern(), new BridgeBase.BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, CallContext callContext) {
                return MolocoAdapter.callGetMolocoInstance();
            }
        });
        // Thread priorities lie in -20..19, so adding 20 gives 0..39 and shifting right by 6 gives
        // 0; the length is 23, and the rotation is 3 - (-1) = 4.
        int i = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 23;
        int i1 = 3 - TextUtils.indexOf("", '0', 0, 0);
        float minVolume = AudioTrack.getMinVolume();
        hashMap.put(decodeShift(i,
                "",
                i1, (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 154, true).intern(), new BridgeBase.BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, CallContext callContext) {
                // The first argument must be a Banner; an empty list or another type makes the
                // call fail with IndexOutOfBoundsException or ClassCastException.
                return MolocoAdapter.callGetBannerListener((Banner) list.get(0));
            }
        });
        long uptimeMillis = SystemClock.uptimeMillis();
        // Uptime is positive while the device runs, so its sign is 1, the length is 23 and the
        // offset is 156 - 1 = 155; the rotation is 0 + 15 = 15.
        int i2 = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 22;
        int i3 = TextUtils.getOffsetBefore("", 0) + 15;
        long uptimeMillis1 = SystemClock.uptimeMillis();
        hashMap.put(decodeShift(i2,
                "",
                i3, 156 - (uptimeMillis1 < 0L ? -1 : uptimeMillis1 == 0L ? 0 : 1), true).intern(), new BridgeBase.BridgeHandler() {
            @Override
            public final Object invoke(List<Object> list, CallContext callContext) {
                // Arguments are positional: the banner at index 0 and the listener at index 1; the
                // handler returns null because setting the listener yields no value.
                MolocoAdapter.callSetBannerListener((Banner) list.get(0), (BannerAdShowListener) list.get(1));
                return null;
            }
        });
        // Counter update after all three handlers are registered; the map is returned when
        // flowCounter + 79 is odd.
        int i4 = flowCounter + 79;
        flowParity = i4 % 128;
        if ((i4 % 2 == 0 ? 63 : 23) == 23) {
            return hashMap;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Returns the SDK's single Moloco.INSTANCE object when flowCounter + 37 is odd.
     */
    private static Object getMolocoInstance() {
        int i = flowCounter + 37;
        flowParity = i % 128;
        if ((i % 2 == 0 ? 0 : 1) != 0) {
            return Moloco.INSTANCE;
        }
        Moloco moloco = Moloco.INSTANCE;
        try {
            ((MolocoAdapter) null).superHashCode();
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Reads the listener from the banner, so a null banner raises NullPointerException here; the
     * listener is returned when flowCounter + 25 is odd.
     */
    private static BannerAdShowListener getBannerListener(Banner banner) {
        int i = flowCounter + 69;
        flowParity = i % 128;
        int i1 = i % 2;
        BannerAdShowListener adShowListener = banner.getAdShowListener();
        int i2 = flowCounter + 25;
        flowParity = i2 % 128;
        if ((i2 % 2 == 0 ? 39 : 85) != 39) {
            return adShowListener;
        }
        try {
            int i3 = 69 / 0;
            return adShowListener;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Stores the listener on the banner before any counter check, so the side effect has already
     * happened whichever branch follows.
     */
    private static void setBannerListener(Banner banner, BannerAdShowListener bannerAdShowListener) {
        int i = flowCounter + 93;
        flowParity = i % 128;
        int i1 = i % 2 == 0 ? 0 : 1;
        banner.setAdShowListener(bannerAdShowListener);
        if (i1 != 0) {
            int i2 = flowParity + 47;
            flowCounter = i2 % 128;
            if ((i2 % 2 != 0 ? 59 : 86) != 59) {
                return;
            }
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        try {
            ((MolocoAdapter) null).superHashCode();
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    // Decodes a string by XOR-ing its characters with the class key.
    private static String decodeXor(String encoded, int seed) {
        // A null input is passed on as a null array, and what happens to it is left to
        // XorDecodeState.prepareChars.
        char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
        String decoded;
        // index and position are static fields of XorDecodeState, so the lock keeps concurrent
        // decodes from overwriting each other's loop state.
        synchronized (XorDecodeState.lock) {
            char[] result = XorDecodeState.prepareChars(decodeKey, chars, seed);
            // The first four prepared characters act as a repeating key. From index 4 on, each
            // character is XORed with result[index % 4] and with position * decodeKey cut to 16
            // bits; at index 4 the position is 0, so only result[0] applies, and at index 5
            // result[1] and the low 16 bits of decodeKey apply.
            XorDecodeState.index = 4;
            while (XorDecodeState.index < result.length) {
                XorDecodeState.position = XorDecodeState.index - 4;
                result[XorDecodeState.index] = (char) (int) (result[XorDecodeState.index] ^ result[XorDecodeState.index % 4] ^ XorDecodeState.position * decodeKey);
                XorDecodeState.index++;
            }
            // The four key characters are dropped; if the prepared array were shorter than four,
            // the count would be negative and the String constructor would throw.
            decoded = new String(result, 4, result.length - 4);
        }
        return decoded;
    }

    // Decodes a string by shifting character values, rotating and optionally reversing it.
    private static String decodeShift(int length, String encoded, int rotation, int offset, boolean reverse) {
        // The input needs at least length characters, or indexing throws
        // ArrayIndexOutOfBoundsException; a null input with a positive length throws
        // NullPointerException.
        char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
        String decoded;
        // The lock keeps the static index, current and shift fields of ShiftDecodeState private to
        // one decode at a time.
        synchronized (ShiftDecodeState.lock) {
            char[] result = new char[length];
            ShiftDecodeState.index = 0;
            while (ShiftDecodeState.index < length) {
                ShiftDecodeState.current = chars[ShiftDecodeState.index];
                // The cast to char wraps the sum mod 65536, and subtracting charShift afterwards
                // also wraps, so each character moves by offset - 53 modulo 65536.
                result[ShiftDecodeState.index] = (char) (ShiftDecodeState.current + offset);
                result[ShiftDecodeState.index] -= charShift;
                ShiftDecodeState.index++;
            }
            // Rotates left by rotation: the tail from that position moves to the front and the
            // first rotation characters go to the end, so "abcde" rotated by 2 becomes "cdeab". A
            // rotation of zero or less is skipped, and one larger than length makes arraycopy
            // throw.
            if (rotation > 0) {
                ShiftDecodeState.shift = rotation;
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                System.arraycopy(copy, 0, result, length - ShiftDecodeState.shift, ShiftDecodeState.shift);
                System.arraycopy(copy, ShiftDecodeState.shift, result, 0, length - ShiftDecodeState.shift);
            }
            // Reversal runs after rotation, and the order matters: "cdeab" becomes "baedc", while
            // reversing first and then rotating would give a different string.
            if (reverse) {
                char[] reversed = new char[length];
                ShiftDecodeState.index = 0;
                while (ShiftDecodeState.index < length) {
                    reversed[ShiftDecodeState.index] = result[length - ShiftDecodeState.index - 1];
                    ShiftDecodeState.index++;
                }
                result = reversed;
            }
            decoded = new String(result);
        }
        return decoded;
    }

    /**
     * Calls the superclass hashCode directly and bypasses any override in this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
