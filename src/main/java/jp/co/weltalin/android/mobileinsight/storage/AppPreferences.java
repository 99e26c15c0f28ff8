/*
 * Typed getters and setters for SDK configuration, all kept in the "MI_CONFIG_PREFERENCE" file and
 * grouped by topic into nested static classes. Each accessor opens the file through
 * PreferenceHelper on every call, reads with a fixed default, or writes one key with a synchronous
 * commit(). Nothing is cached, so a value set by one accessor is seen by the next read at once.
 * None of these methods checks for the null that PreferenceHelper returns for a null context, so
 * with a null context every accessor here throws NullPointerException.
 */
package jp.co.weltalin.android.mobileinsight.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * Returns null for a null context, and no caller in this class guards against that.
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceHelper.getSharedPreferences(context, "MI_CONFIG_PREFERENCE");
    }

    public static class EventSettings {
        public static class SendSettings {
            public static class SendIntervalSettings {
                /**
                 * Reads 30 when the key was never written; neither side checks the range, so zero
                 * or negative values are stored and returned as given.
                 */
                public static int getSendInterval(Context context) {
                    return getPreferences(context).getInt("KEY_SEND_INTERVAL", 30);
                }

                public static void setSendInterval(Context context, int minute) {
                    // commit() writes to disk synchronously, blocking the caller until done, and
                    // its success result is ignored.
                    getPreferences(context).edit().putInt("KEY_SEND_INTERVAL", minute).commit();
                }
            }

            public static class SendTimerSettings {
                /**
                 * send_event_timerを使用するかどうかを取得する
                 */
                public static boolean isUseSendEventTimer(Context context) {
                    // Defaults to true, so the timer counts as enabled until false has been
                    // stored.
                    return getPreferences(context).getBoolean("USE_SEND_EVENT_TIMER", true);
                }

                public static void setUseSendEventTimer(Context context, boolean value) {
                    getPreferences(context).edit().putBoolean("USE_SEND_EVENT_TIMER", value).commit();
                }
            }
        }

        public static class EventThresholdSettings {
            public static int getEventThreshold(Context context) {
                // Also defaults to 30, but under its own key, so it changes independently of the
                // send interval.
                return getPreferences(context).getInt("KEY_STORED_EVENT_THRESHOLD", 30);
            }

            public static void setEventThreshold(Context context, int eventNum) {
                getPreferences(context).edit().putInt("KEY_STORED_EVENT_THRESHOLD", eventNum).commit();
            }
        }
    }

    public static class RecentEventSettings {
        public static class RecentEventNumSettings {
            public static int getRecentEventNum(Context context) {
                // Reads 0 until a value is stored.
                return getPreferences(context).getInt("RECENT_EVENT_NUM", 0);
            }

            public static void setRecentEventNum(Context context, int eventNum) {
                getPreferences(context).edit().putInt("RECENT_EVENT_NUM", eventNum).commit();
            }
        }
    }

    public static class BrowserSettings {
        public static class BrowserUrlSettings {
            public static String getOpenBrowserUrl(Context context) {
                // Reads an empty string, never null, when unset; setOpenBrowserUrl(null) removes
                // the key, so the getter again returns "".
                return getPreferences(context).getString("OPEN_BROWSER_URL", "");
            }

            public static void setOpenBrowserUrl(Context context, String url) {
                getPreferences(context).edit().putString("OPEN_BROWSER_URL", url).commit();
            }
        }

        public static class BrowserFlagSettings {
            public static boolean isOpenBrowserFlag(Context context) {
                return getPreferences(context).getBoolean("OPEN_BROWSER_FLAG", false);
            }

            public static void setOpenBrowserFlag(Context context, boolean flag) {
                getPreferences(context).edit().putBoolean("OPEN_BROWSER_FLAG", flag).commit();
            }
        }

        public static class BrowserStartSettings {
            public static int getOpenBrowserStart(Context context) {
                // The default -1 tells "never stored" apart from a stored 0.
                return getPreferences(context).getInt("OPEN_BROWSER_START", -1);
            }

            public static void setOpenBrowserStart(Context context, int count) {
                getPreferences(context).edit().putInt("OPEN_BROWSER_START", count).commit();
            }
        }

        public static class BrowserRetrySettings {
            public static int getOpenBrowserRetry(Context context) {
                // Same -1 default as the start value, under its own key.
                return getPreferences(context).getInt("OPEN_BROWSER_RETRY", -1);
            }

            public static void setOpenBrowserRetry(Context context, int count) {
                getPreferences(context).edit().putInt("OPEN_BROWSER_RETRY", count).commit();
            }
        }
    }

    public static class ReferrerSettings {
        public static class UseReferrerSettings {
            /**
             * 流入パラメータ解析を使用するかどうかを取得する
             *
             * @return 流入パラメータ解析を使用する場合はtrue
             */
            public static boolean isUseReferrer(Context context) {
                // Defaults to true, so referrer handling counts as enabled until false is stored.
                return getPreferences(context).getBoolean("USE_REFERRER", true);
            }

            public static void setUseReferrer(Context context, boolean value) {
                getPreferences(context).edit().putBoolean("USE_REFERRER", value).commit();
            }
        }
    }

    public static class FpSettings {
        public static class FpUrlSettings {
            public static String getFpUrl(Context context) {
                // An empty string, not null, when no URL is stored.
                return getPreferences(context).getString("FP_URL", "");
            }

            public static void setFpUrl(Context context, String fpUrl) {
                getPreferences(context).edit().putString("FP_URL", fpUrl).commit();
            }
        }
    }

    public static class CreationTimeSettings {
        public static long getCreatTimeStamp(Context context) {
            // Reads 0 when no timestamp has been stored; the key is written only as a long.
            return getPreferences(context).getLong("CREAT_TIME_STAMP", 0);
        }

        public static void setCreatTimeStamp(Context context, long timeStamp) {
            getPreferences(context).edit().putLong("CREAT_TIME_STAMP", timeStamp).commit();
        }
    }
}
