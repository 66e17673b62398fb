/*
 * Turns page lifecycle calls, control interactions and other app events into numbered events and
 * hands them to the shared SdkRuntime. Every event path ends in the six-argument commitEvent,
 * which drops ids of 0 or less, stamps a running index and calls commitEventInternal. That method
 * resolves the page name, drops page events while switched to background, dispatches the event and
 * records it with the trace recorder. The page calls rely on createPage registering a key-to-name
 * mapping before enterPage, leavePage and destroyPage look the name up. All of them share the page
 * tracker's current and previous page, last control name and kept key/values, and the enter and
 * leave paths also flip the runtime's background flag and persist APP_STATUS.
 */
package com.taobao.statistic.core;

import android.app.Activity;
import android.content.ComponentName;

import com.taobao.statistic.APPSTATUS;
import com.taobao.statistic.TBS;
import com.taobao.statistic.core.PreferenceEditor;

import java.net.URLEncoder;

import org.garnevio.android.utils.AppUtil;
import org.garnevio.android.utils.ConvertUtil;
import org.garnevio.android.utils.StringUtil;

public class UserTrackApi {

    /**
     * Running sequence number given to each accepted event; it starts at 0 and is advanced only
     * after commitEventInternal returns.
     */
    private long eventIndex = 0;

    /**
     * Holds every collaborator this class uses (page tracker, uploader, config, storage, crash
     * handler, recorders); no method checks it for null.
     */
    private SdkRuntime runtime = null;

    public UserTrackApi(SdkRuntime runtime) {
        this.runtime = runtime;
    }

    public void setLogLevel(int logLevel) {
        // The level is handed straight to the uploader; the page methods below pass 9 on the first
        // page entered and 8 when the app goes to background.
        runtime.getUploader().setUploadLevel(logLevel);
    }


    public void updateUserAccount(String sNick) {
        runtime.getPageTracker().updateUserAccount(sNick);
    }

    /**
     * Coordinates below 0 are rejected, so only the non-negative quadrant is accepted; a valid
     * call commits event 1005 with longitude as arg1 and latitude as arg2.
     */
    public void updateGPSInfo(String pageNameOrPageKey, double longtitude, double latitude) {

        if (longtitude < 0) {
            Logger.log(2, "UpdateGPSInfo", "Longitude not less than 0.");
            return;
        }

        if (latitude < 0) {
            Logger.log(2, "UpdateGPSInfo", "Latitude not less than 0.");
            return;
        }

        // The page must be named explicitly here, unlike commitEvent, where a null page falls back
        // to the current page.
        if (StringUtil.isEmpty(pageNameOrPageKey) || pageNameOrPageKey.equals("-")) {
            Logger.log(2, "UpdateGPSInfo", "The pageKeyOrPageName can not be empty or '-'.");
            return;
        }

        // This resolves to the Object overload, so the doubles are boxed and later turned into
        // strings by ConvertUtil.asString.
        commitEvent(pageNameOrPageKey, 1005, longtitude, latitude);

    }


    public void commitEvent(String pageName, int eventID) {
        // The (String[]) cast makes kvs a null array rather than a one-element array holding null,
        // which keeps the kvs == null checks in commitEventInternal true.
        commitEvent(pageName, eventID, null, null, null, (String[]) null);
    }

    public void commitEvent(String pageName, int eventID, Object arg1) {
        commitEvent(pageName, eventID, arg1, null, null, (String[]) null);
    }

    public void commitEvent(String pageName, int eventID, Object arg1, Object arg2) {
        commitEvent(pageName, eventID, arg1, arg2, null, (String[]) null);
    }

    public void commitEvent(String pageName, int eventID, Object arg1,
                            Object arg2, Object arg3) {
        commitEvent(pageName, eventID, arg1, arg2, arg3, (String[]) null);
    }

    public void commitEvent(int eventID) {
        commitEvent(eventID, null, null, null, (String[]) null);
    }

    public void commitEvent(int eventID, Object arg1) {
        commitEvent(eventID, arg1, null, null, (String[]) null);
    }

    public void commitEvent(int eventID, Object arg1, Object arg2) {
        commitEvent(eventID, arg1, arg2, null, (String[]) null);
    }

    public void commitEvent(int eventID, Object arg1, Object arg2, Object arg3) {
        commitEvent(eventID, arg1, arg2, arg3, (String[]) null);
    }

    public void commitEvent(int eventID, Object arg1, Object arg2, Object arg3, String... kvs) {
        // A null page name makes commitEventInternal use the page tracker's current page, so the
        // int-only overloads all report against whichever page was entered last.
        commitEvent(null, eventID, arg1, arg2, arg3, kvs);
    }

    /**
     * Package-private worker behind commitEvent; the index comes from the caller so events keep
     * the order in which commitEvent accepted them.
     */
    void commitEventInternal(long index, String pageName, int eventID, String arg1, String arg2, String arg3, String... kvs) {

        if(!StringUtil.isEmpty(pageName))
            pageName = pageName.trim();
        if(!StringUtil.isEmpty(arg1))
            arg1 = arg1.trim();
        if(!StringUtil.isEmpty(arg2))
            arg2 = arg2.trim();
        if(!StringUtil.isEmpty(arg3))
            arg3 = arg3.trim();


        // While switched to background, ids 2000 to 3000 inclusive plus 1009 and 1010 are dropped
        // with only a debug log; the check uses isSwitchedToBackground, not isInBackground, so the
        // events committed by enterPageWithName and leavePage around a background change still
        // pass.
        if ((runtime.getRuntimeState().isSwitchedToBackground()) && (((eventID >= 2000) && (eventID <= 3000)) || (eventID == 1010)
                || (eventID == 1009))) {

            if (runtime.getConfig().isDebug()) {
                Logger.error(1, "EventID is not permitted in background mode[TBSSE].", "Buried in background mode, does not allow page event.");
            }

        } else {

            if (pageName == null) {
                // A null name falls back to the current page; an empty string does not and ends in
                // the undefined-page branch below.
                pageName = runtime.getPageTracker().getCurrentPageName();
            }

            // pageName keeps the name as passed in, page is the resolved "Page_" name
            String page = pageName;

            // A name starting with "com." is treated as a page key and swapped for its registered
            // name, e.g. a key registered by createPage as "Page_Home" resolves to that.
            if ((!StringUtil.isEmpty(page)) && page.startsWith("com.") && (!page.startsWith("Page_"))) {
                page = runtime.getPageTracker().getPageName(page);
            }

            if ((!StringUtil.isEmpty(page)) && (!page.equals("-"))) {
                // Adds the prefix once, e.g. "Home" becomes "Page_Home" while "Page_Home" is left
                // as is.
                if (!page.startsWith("Page_")) {
                    page = "Page_" + page;
                }
            }

            // An unresolved page drops the event; the error is logged only in debug mode and only
            // while in foreground.
            if ((StringUtil.isEmpty(page)) || (page.equals("-"))) {

                if (runtime.getConfig().isDebug()) {
                    if (!runtime.getRuntimeState().isSwitchedToBackground()) {
                        Logger.error(1, "PageNameUndefinedException", String.format("Please call create(TBS.Page.create) method first.(EentID:%s,arg1:%s,arg2:%s,arg3:%s)", eventID, arg1, arg2, arg3));
                    }
                }
            } else {
                if (runtime.getConfig().isDebug()) {

                    // The debug recorder gets the text after the first underscore, e.g.
                    // "Page_Home" is recorded as "Home".
                    if (page.contains("_")) {
                        int pos = page.indexOf('_');
                        if (pos > 0) {
                            runtime.getDebugRecorder().recordPage(page.substring(pos + 1));
                        }
                    } else {
                        runtime.getDebugRecorder().recordPage(page);
                    }
                }


                // Empty args become "-" so the dispatcher and trace recorder always receive three
                // non-empty values.
                if (StringUtil.isEmpty(arg1)) {
                    arg1 = "-";
                }

                if (StringUtil.isEmpty(arg2)) {
                    arg2 = "-";
                }

                if (StringUtil.isEmpty(arg3)) {
                    arg3 = "-";
                }
                // Dispatch runs before the control checks below, so a control event with a missing
                // name still reaches the dispatcher even though it is not traced.
                runtime.getEventDispatcher().dispatch(page, eventID, arg1, arg2, arg3, kvs);
                // control events: ids 2100..2200 whose bits match 2100
                if ((eventID <= 2200) && (eventID >= 2100) && ((eventID & 0x834) == 2100)) {
                    // arg1 was defaulted to "-" above, so an empty control name arrives here as
                    // "-" and the event is dropped after dispatch.
                    if ((StringUtil.isEmpty(arg1)) || (arg1.equals("-"))) {
                        Logger.error(1, "ControlNameUndefinedException", "The controls buried point, check the transmission control name is the empty value or '-'");
                        return;
                    }

                    if (runtime.getConfig().isDebug()) {

                        // Debug mode records the part after the first '-', e.g. "Btn-OK" is
                        // recorded as "OK"; a name starting with '-' records nothing.
                        if (arg1.contains("-")) {
                            int pos = arg1.indexOf('-');

                            if (pos > 0) {
                                runtime.getDebugRecorder().recordControl(arg1.substring(pos + 1));
                            }

                        } else {
                            runtime.getDebugRecorder().recordControl(arg1);
                        }
                    }
                    // A name ending in '-' (e.g. "Btn-" from an empty label) is neither traced nor
                    // stored as the last control.
                    if (!arg1.endsWith("-")) {
                        // The control name gets the page prefix, e.g. page "Page_Home" and
                        // "Btn-OK" give "Page_Home_Btn-OK".
                        arg1 = page + "_" + arg1;
                        // For control events arg2 is replaced by the previously stored control
                        // name, so the trace links each control to the one before it.
                        String controlName = runtime.getPageTracker().getLastControlName();
                        if (StringUtil.isEmpty(controlName)) {
                            controlName = "-";
                        }
                        String[] keepKeysName = null;
                        // Kept values are looked up by the page key: a "com." name is itself the
                        // key, and a name equal to the current page name uses the current page
                        // key; other names get no kept values.
                        if (pageName != null) {
                            if (pageName.startsWith("com.")) {
                                keepKeysName = runtime.getPageTracker().getKeepKeys(pageName);
                            } else if (pageName.equals(runtime.getPageTracker().getCurrentPageName())) {
                                keepKeysName = runtime.getPageTracker().getKeepKeys(runtime.getPageTracker().getCurrentPageKey());
                            }
                        }

                        if (keepKeysName != null) {
                            String[] keepKeysValue = runtime.getPageTracker().getKeepValues(keepKeysName);
                            if (keepKeysValue != null) {
                                if (kvs == null) {
                                    kvs = keepKeysValue;
                                } else {
                                    // Caller pairs come first and kept values follow, e.g. 2
                                    // caller entries plus 1 kept value give a new array of 3.
                                    String[] new_kvs = new String[keepKeysValue.length + kvs.length];
                                    System.arraycopy(kvs, 0, new_kvs, 0, kvs.length);
                                    System.arraycopy(keepKeysValue, 0, new_kvs, kvs.length, keepKeysValue.length);
                                    kvs = new_kvs;
                                }
                            }
                        }
                        runtime.getTraceRecorder().traceEvent(index, page, eventID, arg1, controlName, arg3, kvs);
                        // Stored after tracing so the next control event and the next page enter
                        // report this control as the previous one.
                        runtime.getPageTracker().setLastControlName(arg1);
                    }
                } else {
                    runtime.getTraceRecorder().traceEvent(index, page, eventID, arg1, arg2, arg3, kvs);
                }
            }
        }
    }

    /**
     * Ids of 0 or less return before the index is used, so they do not consume a sequence number.
     */
    public void commitEvent(String pageName, int eventID, Object arg1, Object arg2, Object arg3, String... kvs) {

        if (eventID <= 0) {
            return;
        }

        // Objects are converted with ConvertUtil.asString here, so commitEventInternal works only
        // with strings.
        commitEventInternal(eventIndex, pageName, eventID, ConvertUtil.asString(arg1), ConvertUtil.asString(arg2), ConvertUtil.asString(arg3), kvs);
        eventIndex++;
    }

    public void enterPage(String pageKey, String... kvs) {

        if (StringUtil.isEmpty(pageKey) || pageKey.equals("-")) {
            Logger.error(1, "PageKeyUndefinedException", "Please check the page key is empty or '-'.");
            return;
        }

        // The key is mapped to the name registered by createPage; an unregistered key yields an
        // empty or "-" name and enterPageWithName logs the undefined-page error.
        String pageName = runtime.getPageTracker().getPageName(pageKey);

        enterPageWithName(pageKey, pageName, kvs);
    }

    public void enterPageWithName(String pageKey, String pageName, String... kvs) {

        // The name is validated before the key, so a call with both missing reports the page name
        // error.
        if ((StringUtil.isEmpty(pageName)) || (pageName.equals("-"))) {
            Logger.error(1, "PageNameUndefinedException", String.format("Please call create(TBS.Page.create) method first.(PageKey:%s)", pageKey));
            return;
        }

        if (!pageName.startsWith("Page_")) {
            pageName = "Page_" + pageName;
        }

        if (StringUtil.isEmpty(pageKey)) {
            Logger.error(1, "PageKeyUndefinedException", "Please check the enter method passed the name of the page is empty value or '-'");
            return;
        }

        if (!StringUtil.isEmpty(runtime.getPageTracker().getCurrentPageName())) {
            String lastPageKey = runtime.getPageTracker().getCurrentPageKey();

            // Entering a new key while the current page has not been left first leaves that page,
            // so its leave event precedes this enter event; re-entering the same key skips this.
            if ((!runtime.getPageTracker().isCurrentPageLeft()) && (!pageKey.equals(lastPageKey))) {
                leavePage(lastPageKey);
            }
        }


        String lastPageName;
        // The referring page must be read before onPageEnter changes the tracker: re-entering the
        // last entered key uses the previous page, otherwise the current page is the referrer.
        if (runtime.getPageTracker().getLastEnteredPageKey().equals(pageKey))
            lastPageName = runtime.getPageTracker().getPreviousPageName();
        else {
            lastPageName = runtime.getPageTracker().getCurrentPageName();
        }

        if (StringUtil.isEmpty(lastPageName)) {
            lastPageName = "-";
        }
        String controlName = runtime.getPageTracker().getLastControlName();
        if (StringUtil.isEmpty(controlName)) {
            controlName = "-";
        }

        runtime.getPageTracker().onPageEnter(pageKey, pageName);
        String[] keepKeysName = runtime.getPageTracker().getKeepKeys(pageKey);

        // Same merge as in commitEventInternal: caller pairs first, then values kept for this page
        // key.
        if (keepKeysName != null) {
            String[] keepKeysValue = runtime.getPageTracker().getKeepValues(keepKeysName);
            if (keepKeysValue != null) {
                if (kvs == null) {
                    kvs = keepKeysValue;
                } else {
                    String[] new_kvs = new String[keepKeysValue.length + kvs.length];
                    System.arraycopy(kvs, 0, new_kvs, 0, kvs.length);
                    System.arraycopy(keepKeysValue, 0, new_kvs, kvs.length, keepKeysValue.length);
                    kvs = new_kvs;
                }
            }
        }

        // Being in background while not switched to background marks a return to foreground; event
        // 2001 is then sent with "Page_Background" as the referrer and 1009 follows, falling back
        // to "Page_Usertrack" when no current page is known.
        if ((runtime.getRuntimeState().isInBackground()) && (!runtime.getRuntimeState().isSwitchedToBackground())) {
            commitEvent(runtime.getPageTracker().getCurrentPageName(), 2001, "Page_Background", controlName, null, kvs);

            if (StringUtil.isEmpty(runtime.getPageTracker().getCurrentPageName())) {
                commitEvent("Page_Usertrack", 1009, null, null, null, (String[]) null);
            } else {
                commitEvent(runtime.getPageTracker().getCurrentPageName(), 1009, null, null, null, (String[]) null);
            }

            PreferenceEditor ppc = runtime.getStorage().getEditor();

            if (ppc != null) {
                // APP_STATUS is persisted as RUNNING only when storage supplies an editor; with no
                // editor the state change still happens in memory.
                ppc.putString("APP_STATUS", APPSTATUS.RUNNING.toString());
                ppc.commit();
            }

            runtime.getPageTracker().onAppForeground();
            // The flag is cleared only after both events are committed, so this branch runs once
            // per return from background.
            runtime.getRuntimeState().setInBackground(false);
        } else {
            // Normal path: event 2001 carries the referring page in arg1 and the last control name
            // in arg2.
            commitEvent(pageName, 2001, lastPageName, controlName, null, kvs);
        }


        // Only the first page entered after start passes level 9 to the uploader; the flag is then
        // cleared.
        if (runtime.getRuntimeState().isFirstPage()) {
            Logger.log(1, "Upload", "Urgent(First Page Enter)");
            setLogLevel(9);
            runtime.getRuntimeState().setFirstPage(false);
        }
    }


    public void leavePage(String pageKey, String... kvs) {

        String pageName;
        if (StringUtil.isEmpty(pageKey)) {
            Logger.error(1, "PageKeyUndefinedException", "Please check page Key passed to the leave method is empty");
            return;
        }

        pageName = runtime.getPageTracker().getPageName(pageKey);

        if ((StringUtil.isEmpty(pageName)) || (pageName.equals("-"))) {
            Logger.error(1, "PageNameUndefinedException", String.format("Please call create(TBS.Page.create) method first.(PageKey:%s).", pageKey));
            return;
        }
        // the app goes to background when the top activity belongs to another package
        boolean toBackground = false;

        ComponentName cn = AppUtil.getTopComponent(runtime.getContext());
        if (cn != null) {
            if (!cn.getPackageName().equals(runtime.getContext().getPackageName())) {
                toBackground = true;
            }
        }


        // Nothing is committed unless the tracker accepts the leave, which keeps a repeated leave
        // for the same key from reporting twice.
        if (runtime.getPageTracker().onPageLeave(pageKey)) {
            long pageDuration = runtime.getPageTracker().getPageDuration(pageKey);
            String[] keepKeysName = runtime.getPageTracker().getKeepKeys(pageKey);
            if (keepKeysName != null) {
                String[] keepKeysValue = runtime.getPageTracker().getKeepValues(keepKeysName);
                if (keepKeysValue != null) {
                    if (kvs == null) {
                        kvs = keepKeysValue;
                    } else {
                        String[] new_kvs = new String[keepKeysValue.length + kvs.length];
                        System.arraycopy(kvs, 0, new_kvs, 0, kvs.length);
                        System.arraycopy(keepKeysValue, 0, new_kvs, kvs.length, keepKeysValue.length);
                        kvs = new_kvs;
                    }
                }
            }
            // In both branches event 2002 carries the duration as a string, e.g. 1500 becomes
            // "1500"; a duration of 0 or less logs an error instead.
            if (toBackground) {

                if (pageDuration > 0L) {
                    commitEvent(pageName, 2002, "" + pageDuration, null, null, kvs);
                } else {
                    Logger.error(1, "Method is not called Exception", String.format("Please call TBS.Page.enter first(PageKey:%s).", pageKey));
                }

                // The background transition runs once per switch: event 1010 with the session
                // duration, background marker, persisted IN_BACKGROUND status, tracker
                // notification, flag set, then flush.
                if (!runtime.getRuntimeState().isSwitchedToBackground()) {
                    // 1010 is committed before setInBackground(true) and while
                    // isSwitchedToBackground is false, so the background filter in
                    // commitEventInternal lets it through.
                    commitEvent(pageName, 1010, Long.valueOf(runtime.getPageTracker().getSessionDuration()), null, null, (String[]) null);
                    runtime.getUploader().markBackground("Page_Usertrack");

                    PreferenceEditor ppc = runtime.getStorage().getEditor();
                    if (ppc != null) {
                        ppc.putString("APP_STATUS", APPSTATUS.IN_BACKGROUND.toString());
                        ppc.commit();
                    }
                    runtime.getPageTracker().onAppBackground();
                    runtime.getRuntimeState().setInBackground(true);
                    flushOnBackground();
                }
            } else if (pageDuration > 0L) {
                commitEvent(pageName, 2002, "" + pageDuration, null, null, kvs);
            } else {
                Logger.error(1, "Method is not called Exception", String.format("Please call TBS.Page.enter first(PageKey:%s).", pageKey));
            }
        }
    }

    // Requests an upload and persists the preferences once the app went to background.
    private void flushOnBackground() {

        // Level 8 is passed to the uploader before the editor commit, so pending events are handed
        // over together with the saved status.
        setLogLevel(8);
        PreferenceEditor editor = runtime.getStorage().getEditor();
        if (editor != null) {
            editor.commit();
        }
    }

    /**
     * Mirrors leavePage without background handling; event 2004 is committed only when the tracker
     * accepts the destroy and the finish duration is positive.
     */
    public void destroyPage(String pageKey, String... kvs) {

        String pageName;
        if (StringUtil.isEmpty(pageKey)) {
            Logger.error(1, "PageKeyUndefinedException", "Please check page Key passed to the destroy method is empty");
            return;
        }

        pageName = runtime.getPageTracker().getPageName(pageKey);

        if ((StringUtil.isEmpty(pageName)) || (pageName.equals("-"))) {
            Logger.error(1, "PageNameUndefinedException", String.format("Please call create(TBS.Page.create) method first.(PageKey:%s).", pageKey));
            return;
        }

        // The duration is read before onPageDestroy is called, so it reflects the page's record as
        // it stood before the destroy.
        long pageDuration = runtime.getPageTracker().getPageFinishDuration(pageKey);
        if (runtime.getPageTracker().onPageDestroy(pageKey)) {
            if (pageDuration > 0L) {
                commitEvent(pageName, 2004, Long.valueOf(pageDuration), null, null, kvs);
            } else {
                Logger.error(1, "Method is not called Exception", String.format("Please call TBS.Page.enter first(PageKey:%s).", pageKey));
            }
        }
    }

    /**
     * Registers the key-to-name mapping that enterPage, leavePage and destroyPage depend on, then
     * commits event 2003 under the prefixed name.
     */
    public void createPage(String pageKey, String pageName) {

        if (StringUtil.isEmpty(pageKey)) {
            Logger.error(1, "PageKeyUndefinedException", "Please check page Key passed to the create method is empty");
            return;
        }

        if ((StringUtil.isEmpty(pageName)) || (pageName.equals("-"))) {
            Logger.error(1, "PageNameUndefinedException", String.format("Please check PageKey corresponding page has defined(PageKey:%s).", pageKey));
            return;
        }


        // Prefixing before registerPage means the stored name already starts with "Page_", e.g.
        // "Cart" is stored as "Page_Cart".
        if (!pageName.startsWith("Page_")) {
            pageName = "Page_" + pageName;

        }

        runtime.getPageTracker().registerPage(pageKey, pageName);
        commitEvent(pageName, 2003, null, null, null, (String[]) null);
    }

    /**
     * Text from the first '@' on is cut off, e.g. "store@v2" becomes "store"; a leading '@'
     * (position 0) keeps the whole string, and an empty or null channel is ignored.
     */
    public void setChannel(String channel) {
        if (!StringUtil.isEmpty(channel)) {
            int pos = channel.indexOf("@");

            if (pos > 0) {
                runtime.getConfig().setChannel(channel.substring(0, pos));
            } else {
                runtime.getConfig().setChannel(channel);
            }
        }
    }

    public void turnOffCrashHandler() {
        runtime.getCrashHandler().turnOff();
    }

    public void restartOnCrash(Activity mainActivityForRestart, int howLongAppRestart,
                               int howManyTimes) {
        runtime.getCrashHandler().withRestart(mainActivityForRestart, howLongAppRestart, howManyTimes);
    }

    /**
     * Delegates the toast duration and text to the crash handler unchanged.
     */
    public void setCrashToastStyle(int howLongToastShow, String toastString) {
        runtime.getCrashHandler().setToastStyle(howLongToastShow, toastString);
    }

    public void setOnCrashCaughtListener(TBS.CrashHandler.OnCrashCaughtListener crashCaughtListener) {
        runtime.getCrashHandler().setOnCrashCaughtListener(crashCaughtListener);
    }

    public void setOnDaemonCrashCaughtListener(String daemonThreadName,
                                               TBS.CrashHandler.OnDaemonThreadCrashCaughtListener daemonThreadCrashCaughtListener) {
        runtime.getCrashHandler().setOnDaemonCrashCaughtListener(daemonThreadName,
                daemonThreadCrashCaughtListener);
    }

    public void setOnDaemonCrashCaughtListener(
            TBS.CrashHandler.OnDaemonThreadCrashCaughtListener daemonThreadCrashCaughtListener) {
        runtime.getCrashHandler().setOnDaemonCrashCaughtListener(daemonThreadCrashCaughtListener);
    }

    public void removeDaemonCrashCaughtListener(String daemonThreadName) {
        runtime.getCrashHandler().removeDaemonCrashCaughtListener(daemonThreadName);
    }

    /**
     * Delegates to the crash handler, which decides what happens on an uncaught exception in a
     * daemon thread.
     */
    public void setContinueWhenDaemonThreadUncaughException() {
        runtime.getCrashHandler().setContinueWhenDaemonThreadUncaughException();
    }

    /**
     * All four checks log and return before anything is committed; a valid call commits event 4008
     * on "Page_Usertrack" with contentId, size and time as the three args, and the flags as
     * "name=value" pairs.
     */
    public void download(String category, String contentId, long contentSize,
                         long timeConsume, boolean isContinue) {


        if (StringUtil.isEmpty(category) || category.equals("-")) {
            Logger.error(1, "Category Name Error", "The download category can not be empty or '-'.");
            return;
        }

        if (StringUtil.isEmpty(contentId) || contentId.equals("-")) {
            Logger.error(1, "Item ID Error", "The download item id can not be empty or '-'.");
            return;
        }

        if (contentSize < 0) {
            Logger.error(1, "Size Format Error", "The size of the content can not be less than 0");
            return;
        }

        if (timeConsume < 0) {
            Logger.error(1, "Time Format Error", "Download time consumption can not be less than 0");
            return;
        }

        // Size and time are boxed Longs and become strings via ConvertUtil.asString in
        // commitEvent.
        commitEvent("Page_Usertrack", 4008, contentId, contentSize,
                timeConsume, "continue=" + isContinue
                , "category=" + category);
    }

    /**
     * Same checks and event as the other download overload, with start and finish times added as
     * extra pairs ahead of continue and category.
     */
    public void download(String category, String contentId, long contentSize,
                         long timeConsume, String startTime, String endTime, boolean isContinue) {


        if (StringUtil.isEmpty(category) || category.equals("-")) {
            Logger.error(1, "Category Name Error", "The download category can not be empty or '-'.");
            return;
        }

        if (StringUtil.isEmpty(contentId) || contentId.equals("-")) {
            Logger.error(1, "Item ID Error", "The download item id can not be empty or '-'.");
            return;
        }

        if (contentSize < 0) {
            Logger.error(1, "Size Format Error", "The size of the download content can not be less than 0.");
            return;
        }

        if (timeConsume < 0) {
            Logger.error(1, "Time Format Error", "Download time consumption can not be less than 0.");
            return;
        }

        commitEvent("Page_Usertrack", 4008, contentId, contentSize,
                timeConsume, "start=" + startTime
                , "finish=" + endTime
                , "continue=" + isContinue, "category=" + category);
    }


    public void goBack() {
        // Stores a fixed control name, so the next page enter or control event reports the system
        // back button as the previous control.
        runtime.getPageTracker().setLastControlName("Page_Usertrack_Button_SystemBack");
    }


    public void onControlClick(String pageName, String controlName, String label,
                               boolean isButton) {

        // The isButton argument is not forwarded; false is always passed on.
        onControlClick(pageName, controlName, label, false, (String[]) null);

    }

    public void onControlClick(String pageName, String controlName, String label,
                               boolean isButton, String... kvs) {

        // Builds "controlName-label", e.g. "Btn" and "OK" give "Btn-OK"; a null label gives
        // "Btn-null" through string concatenation.
        String control = controlName + "-" + label;

        // 2101 passes the control check in commitEventInternal, so the event is traced with the
        // page prefix and the previous control name.
        commitEvent(pageName, 2101, control, null, null, kvs);

    }

    public void onControlClick(String controlName, String label, boolean isButton) {

        onControlClick(controlName, label, false, (String[]) null);
    }

    public void onControlClick(String controlName, String label, boolean isButton, String... kvs) {

        String control = controlName + "-" + label;

        // The current page name is read here, but a null result would also be filled in by
        // commitEventInternal.
        String pageName = runtime.getPageTracker().getCurrentPageName();
        commitEvent(pageName, 2101, control, null, null, kvs);
    }

    public void onControlInput(String pageName, String controlName, String label, boolean isButton) {
        onControlInput(pageName, controlName, label, false, (String[]) null);
    }

    public void onControlInput(String pageName, String controlName, String label, boolean isButton,
                               String... kvs) {
        // Unlike the other control overloads, arg1 is the label alone, not "controlName-label".
        commitEvent(pageName, 2103, label, null, null, kvs);

    }

    public void onControlInput(String controlName, String label, boolean isButton) {

        onControlInput(controlName, label, false, (String[]) null);
    }

    public void onControlInput(String controlName, String label, boolean isButton, String... kvs) {

        // 2103 passes the control check, so a label ending in '-' or an empty label leaves this
        // input untraced.
        String control = controlName + "-" + label;
        String pageName = runtime.getPageTracker().getCurrentPageName();

        commitEvent(pageName, 2103, control, null, null, kvs);

    }

    public void onControlSelected(String pageName, String controlName, String label,
                                  int selectIndex, boolean isButton) {

        onControlSelected(pageName, controlName, label, selectIndex, false, (String[]) null);

    }

    public void onControlSelected(String pageName, String controlName, String label,
                                  int selectIndex, boolean isButton, String... kvs) {

        // The last control name and selected index are sent as arg2 and arg3; for 2102 the trace
        // replaces arg2 with the last control name anyway.
        commitEvent(pageName, 2102, label, runtime.getPageTracker().getLastControlName(), selectIndex, kvs);

    }

    public void onControlSelected(String controlName, String label, int selectIndex,
                                  boolean isButton) {
        onControlSelected(controlName, label, selectIndex, false, (String[]) null);
    }

    public void onControlSelected(String controlName, String label, int selectIndex,
                                  boolean isButton, String... kvs) {
        String control = controlName + "-" + label;
        String pageName = runtime.getPageTracker().getCurrentPageName();

        commitEvent(pageName, 2102, control, runtime.getPageTracker().getLastControlName(), selectIndex, kvs);
    }

    public void pushArrive(String pushCategory) {
        // The three push methods share this check and differ only in the id: 4002, 4003 and 4004
        // on "Page_Usertrack".
        if ((StringUtil.isEmpty(pushCategory)) || (pushCategory.equals("-"))) {
            Logger.error(1, "PushArrive", "The pushCategoryName can not be empty or '-'");
            return;
        }
        commitEvent("Page_Usertrack", 4002, pushCategory, null, null, (String[]) null);
    }

    public void pushDisplay(String pushCategory) {
        if ((StringUtil.isEmpty(pushCategory)) || (pushCategory.equals("-"))) {
            Logger.error(1, "PushDisplay", "The pushCategoryName can not be empty or '-'");
            return;
        }
        commitEvent("Page_Usertrack", 4003, pushCategory, null, null, (String[]) null);
    }

    public void pushView(String pushCategory) {
        if ((StringUtil.isEmpty(pushCategory)) || (pushCategory.equals("-"))) {
            Logger.error(1, "PushView", "The pushCategoryName can not be empty or '-'");
            return;
        }
        commitEvent("Page_Usertrack", 4004, pushCategory, null, null, (String[]) null);
    }

    public void searchKeyword(String searchType, String key) {
        // An empty or "-" key is sent as "Empty"; the one-argument URLEncoder.encode uses the
        // platform default charset, e.g. "a b" becomes "a+b".
        commitEvent("Page_Usertrack", 4005, searchType, URLEncoder.encode((StringUtil.isEmpty(key)) || (key.equals("-")) ? "Empty" : key), null, (String[]) null);
    }

    public void onCaughException(Throwable ex) {
        // The crash handler is null-checked here only; the other crash methods call it directly.
        if (runtime.getCrashHandler() != null) {
            runtime.getCrashHandler().onCaughException(ex);
        }
    }

    public void weiboShare(String category, String content) {
        // Only the content is validated and URL-encoded; the category is sent as given, with an
        // empty one becoming "-".
        if ((StringUtil.isEmpty(content)) || (content.equals("-"))) {
            Logger.error(1, "WeiboShare", "The shareContent can not be empty or '-'");
            return;
        }
        commitEvent("Page_Usertrack", 5001, category, URLEncoder.encode(content), null, (String[]) null);
    }

    public void userRegister(String registerInfo) {
        // No validation: an empty registerInfo is sent as "-" by commitEventInternal.
        commitEvent("Page_Usertrack", 1006, registerInfo, null, null, (String[]) null);
    }

    public void keepKvs(String pageKey, String... key) {
        // Keys kept for a page key are later read by getKeepValues and appended to the kvs of that
        // page's enter, leave and control events.
        runtime.getPageTracker().keepKvs(pageKey, key);
    }

    public void unKeepKvs(String pageKey, String... key) {
        runtime.getPageTracker().unKeepKvs(pageKey, key);
    }


    public void putKvs(String key, Object value) {
        // Stores a value in the page tracker, where getKeepValues can find it for keys kept with
        // keepKvs.
        runtime.getPageTracker().putKvs(key, value);
    }


    public void turnOffLogFriendly() {
        runtime.getConfig().turnOffLogFriendly();
    }


    public void turnDebug() {
        // Debug mode turns on the recorder calls and the page and background error logs in
        // commitEventInternal; nothing here turns it off again.
        runtime.getConfig().setDebug(true);
    }


}
