package com.telsarix.mobileurldetection.accessibility.webevent

import android.content.Context
import android.graphics.Rect
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import app.logging.AppLogger
import com.telsarix.mobileurldetection.TalvoBexModule
import java.util.Locale
import urlutil.BrowserLauncher
import urlutil.UrlTextMatcher
import urlfilter.BrowserBlocker
import urlfilter.BrowserPackage
import urlfilter.Closable

object WebEventDetector {

    // [중요] 필요시 수정
    private const val COUNT_STACK_OVER = 1000

    //------------------- package : chrome ---------------------
    private const val CHROME_KEY_STR = "EditText"


    //----------------- package : twitter ---------------------
    private const val TWITTER_KEY_STR = "TextView"

    //------------------ update default option button text ---------------------
    private const val DES_OPTION_KOR = "옵션 더보기"
    private const val DES_OPTION_ENG = "More options"
    private const val DES_OPTION_JPN = "その他のオプション"

    //------------------ update default lock button text ---------------------
    private const val DES_LOCK_KOR = "이 연결은 안전합니다."
    private const val DES_LOCK_ENG = "Connection is secure"
    private const val DES_LOCK_JPN = "この接続は保護されています"

    //------------------ update default share button text ---------------------
    private const val DES_SHARE_KOR = "트윗을 통해 공유하기"
    private const val DES_SHARE_ENG = "Share via Tweet"
    private const val DES_SHARE_JPN = "ツイートで共有する"

    //------------------ update default x button ---------------------
    private const val xBtnClass = "android.widget.ImageButton"

    // node depth
    private var countUrlDepth = 0
    private var countXBtnDepth = 0

    // DP
    private var urlRangeTopDP = 24.0
    private const val  urlRangeBottomDP = 180.0F

    private var currentClass: String? = null

    // Is billing activity
    private var isBillingActivity = false

    // Customtab check info
    private const val CUSTOM_TAB_ACTIVITY = "org.chromium.chrome.browser.customtabs.CustomTabActivity"

    // event type
    private val editingEventTypes = arrayOf(
        AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED,
        AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED,
        AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY
    )

    private val etcEventTypes = arrayOf(
        AccessibilityEvent.TYPE_VIEW_SELECTED,
        AccessibilityEvent.TYPE_VIEW_FOCUSED,
        AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
    )

    private val twitterEventTypes = arrayOf(
        AccessibilityEvent.TYPE_VIEW_CLICKED,
        AccessibilityEvent.TYPE_VIEW_SELECTED,
        AccessibilityEvent.TYPE_VIEW_FOCUSED,
        AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
    )

    private val accessibility = TalvoBexModule.getInstance().accessibilityModule

    /**
     * The density argument must already be the reciprocal of the display density, because the
     * pixel value is multiplied by it. Passing the raw density would scale the value up instead of
     * converting it to dp.
     */
    private fun pixelsToDp(density: Float, pixel: Int): Float {
        return pixel * density
    }

    private fun findNodesByClass(
        context: Context,
        density: Float,
        node: AccessibilityNodeInfo,
        targetClass: String
    ): List<AccessibilityNodeInfo> {
        val foundUrlNodes = mutableListOf<AccessibilityNodeInfo>()
        val nodeClassName = (node.className ?: "").toString()
        val matchClassName = nodeClassName.contains(targetClass)

        val isInRange = isInRange(node, density)

        if (isInRange) {
            if (matchClassName) {
                // A focused node is skipped because the text it shows may be partial input. A
                // match returns at once without searching that node's children.
                if (UrlTextMatcher.isUrl(node.text?.toString()) && !node.isFocused) {
                    foundUrlNodes.add(node)
                    return foundUrlNodes
                }
            }
        }
        for (i in 0 until node.childCount) {
            val child = node.getChild(i) ?: continue
            // countUrlDepth is shared by every recursive call and reset in checkEvent, so it
            // counts the children visited across the whole walk, not the tree depth. Once 1000
            // children have been visited, that branch returns empty, but matches already gathered
            // by earlier branches are kept.
            if (++countUrlDepth >= COUNT_STACK_OVER) {
                return ArrayList()
            }
            foundUrlNodes.addAll(findNodesByClass(context, density, child, targetClass))
        }
        return foundUrlNodes
    }

    private fun getEditableText(
        event: AccessibilityEvent,
        density: Float,
        installCheckPackage: Boolean
    ): String? {
        val text = event.source?.text?.toString() ?: ""
        val isInRange = isInRange(event.source, density)

        if (isInRange) {
            val isUrlFromEditText = (event.source?.className?.toString() ?: "").contains(CHROME_KEY_STR) && UrlTextMatcher.isUrl(text)
            if (isUrlFromEditText) {
                if (!editingEventTypes.contains(event.eventType)) {
                    // If the source node is gone, the method returns null without a URL. A focused
                    // field or an ACTION_SET_TEXT action means the user is still editing, so no
                    // URL is reported.
                    if (!(event.source?.isFocused ?: return null) && event.action != AccessibilityNodeInfo.ACTION_SET_TEXT && installCheckPackage) {
                        return text
                    }
                }
            }
        }
        return null
    }

    private fun findTopNode(
        context: Context,
        density: Float,
        node: AccessibilityNodeInfo,
        targetClass: String
    ): AccessibilityNodeInfo? {
        val foundNodes = findNodesByClass(context, density, node, targetClass)
        return pickTopmost(foundNodes)
    }

    /**
     * Picks the node whose top edge is highest on screen. An empty list gives null, and when two
     * tops are equal the first node wins.
     */
    private fun pickTopmost(nodes: List<AccessibilityNodeInfo>): AccessibilityNodeInfo? {
        var top: AccessibilityNodeInfo? = null
        var minTop = Int.MAX_VALUE

        for (node in nodes) {
            val rect = Rect()
            node.getBoundsInScreen(rect)
            if (rect.top < minTop) {
                minTop = rect.top
                top = node
            }
        }
        return top
    }

    /**
     * Any language other than ko, en or ja falls back to the Korean labels.
     */
    private fun getOptionTexts(): List<String> {
        return when (Locale.getDefault().language) {
            "ko" -> listOf(DES_OPTION_KOR, DES_LOCK_KOR, DES_SHARE_KOR)
            "en" -> listOf(DES_OPTION_ENG, DES_LOCK_ENG, DES_SHARE_ENG)
            "ja" -> listOf(DES_OPTION_JPN, DES_LOCK_JPN, DES_SHARE_JPN)
            else -> listOf(DES_OPTION_KOR, DES_LOCK_KOR, DES_SHARE_KOR) // 기본 fallback
        }
    }

    private fun findXButtons(
        root: AccessibilityNodeInfo,
        optionTexts: List<String>
    ): MutableList<AccessibilityNodeInfo> {
        val nodes = mutableListOf<AccessibilityNodeInfo>()

        for (i in 0 until root.childCount) {
            val child = root.getChild(i) ?: continue
            val cnd = child.contentDescription

            // A clickable ImageButton is never searched below. It is kept unless its content
            // description matches one of the localized option, lock or share labels.
            if (xBtnClass == child.className && child.isClickable) {
                if (!optionTexts.contains(cnd?.toString())){
                    nodes.add(child)
                }
            } else if (child.childCount > 0) {
                // Only children that have their own children count toward countXBtnDepth. Reaching
                // 1000 drops this subtree's buttons, while buttons found in sibling subtrees are
                // kept.
                if (++countXBtnDepth >= COUNT_STACK_OVER) {
                    return ArrayList()
                }
                nodes.addAll(findXButtons(child, optionTexts))
            }
        }
        return nodes
    }

    /**
     * A null node leaves the Rect at all zeros. The top then becomes 0 dp, which is below
     * urlRangeTopDP, so the check returns false.
     */
    private fun isInRange(node: AccessibilityNodeInfo?, density: Float): Boolean {
        val rect = Rect()
        node?.getBoundsInScreen(rect)

        val top = pixelsToDp(density, rect.top)
        val bottom = pixelsToDp(density, rect.bottom)

        // 1. 빈 값인 경우 : 제외

        return (urlRangeTopDP <= top) && (bottom <= urlRangeBottomDP)
    }

    private fun isViewClicked(event: AccessibilityEvent): Boolean {
        return event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
    }

    private fun isEditEvent(event: AccessibilityEvent): Boolean {
        val eventType = event.eventType

        // The event type is tested as a bit mask, so this is true for window state and window
        // content changes.
        return (eventType and (AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED or AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)) > 0
    }

    private fun launchBrowserForUrl(browserPackName: String, context: Context, redirectUrl: String) {
        BrowserLauncher.launch(context, redirectUrl, browserPackName)
    }

    private fun launchBrowserForTab(browserPackName: String, context: Context, redirectUrl: String) {
        BrowserLauncher.launch(context, redirectUrl, browserPackName)
    }

    private fun clickXButtons(xBtnList: MutableList<AccessibilityNodeInfo>) {
        for (xNode in xBtnList) {
            xNode.performAction(AccessibilityNodeInfo.ACTION_CLICK)
        }
        // The list is cleared after clicking, so calling the callback again does nothing.
        xBtnList.clear()
    }

    private fun notifyUrlCheck(context: Context, urls: List<String>, packageName: String, redirectBrowserLaunch: BrowserBlocker?, popupClose: Closable?) {
        val config = accessibility.config

        val listener = config.urlCheckListener

        // With no listener set, the URL is only logged and dropped.
        if (listener == null) {
            AppLogger.logWarning("urlCheckListener is null")
        } else {
            listener.invoke(context, urls, packageName, redirectBrowserLaunch, popupClose)
        }
    }

    fun checkEvent(context: Context, event: AccessibilityEvent, nodeInfo: AccessibilityNodeInfo?) {
        // Together with isViewClicked, this is true only for TYPE_WINDOW_STATE_CHANGED. Only those
        // events update currentClass and the Custom Tab flag, which stays set for later events
        // until the next state change.
        if (isEditEvent(event) && isViewClicked(event)) {
            currentClass = "${event.className}"
            isBillingActivity = CUSTOM_TAB_ACTIVITY == currentClass
        }

        // The activity class is recorded before the null check, so it is tracked even for events
        // that have no node.
        if (nodeInfo == null) return

        val resource = context.resources
        // Holds the reciprocal of the display density, so pixelsToDp multiplies by it and gets dp.
        // At density 3.0 this is 0.333, and a top of 72 px becomes 24 dp.
        val density = 1 / resource.displayMetrics.density

        val config = accessibility.config
        val prefs = config.targetBrowser

        val usageEvt = event.packageName.toString()

        // The switch of the browser the event comes from (Chrome, Samsung Internet, ...).
        val installCheckPackage = prefs.isPackageEnabled(context, usageEvt)

        val text = getEditableText(event, density, installCheckPackage)
        if (text != null) {
            notifyUrlCheck(
                context,
                listOf(UrlTextMatcher.extractUrl(text)),
                usageEvt,
                { ctx, url ->
                    launchBrowserForUrl(usageEvt, ctx, url)
                },
                null
            )
        } else {
            val action = event.action
            val eventType = event.eventType

            // Each event starts a fresh count, so the limit applies to one tree walk at a time.
            countUrlDepth = 0

            // 주소창 확인
            val chromeUrl = findTopNode(context, density, nodeInfo, CHROME_KEY_STR)
            if (chromeUrl != null) {
                if (installCheckPackage) {
                    val urlText = chromeUrl.text.toString()
                    // Only select, focus and window-state events report the address bar URL, so
                    // text-edit events are ignored here.
                    if (etcEventTypes.contains(eventType)) {
                        if (!editingEventTypes.contains(eventType) && action != AccessibilityNodeInfo.ACTION_SET_TEXT) {
                            notifyUrlCheck(
                                context,
                                listOf(UrlTextMatcher.extractUrl(urlText)),
                                usageEvt,
                                { ctx, url ->
                                    launchBrowserForTab(usageEvt, ctx, url)
                                },
                                null
                            )
                        }
                    }
                }
            } else {
                // Reset here because the X-button search runs only when no EditText URL was found.
                countXBtnDepth = 0

                val textUrl = findTopNode(context, density, nodeInfo, TWITTER_KEY_STR)
                if (textUrl != null) {
                    // 팝업 버튼 탐색
                    val xBtnList = findXButtons(nodeInfo, getOptionTexts())

                    // Reported only inside a Chrome Custom Tab. The package is fixed to Chrome,
                    // and the close callback clicks the X buttons found for this event.
                    if(isBillingActivity) {
                        if (twitterEventTypes.contains(eventType) && !editingEventTypes.contains(eventType) && action != AccessibilityNodeInfo.ACTION_SET_TEXT) {
                            val pkgName = BrowserPackage.CHROME.packageName()
                            notifyUrlCheck(
                                context,
                                listOf(UrlTextMatcher.extractUrl(textUrl.text.toString())),
                                pkgName,
                                null,
                                { clickXButtons(xBtnList) }
                            )
                        }
                    }
                }
            }

            // The source is recycled only on the tree-walk path. The path that returns early from
            // getEditableText does not reach this line.
            event.source?.recycle()
        }
    }



}
