/*
 * Shows a permission notice screen that fills nine row views with an icon, a name and a
 * description, then closes with RESULT_OK when the confirm button is tapped. onCreate sets the
 * layout, and initView then looks up each row and its three children. Every lookup goes through
 * findCachedView, which stores findViewById results in viewCache keyed by id, so a row fetched
 * three times is searched for only once. The rows exist only after setContentView, so the lookups
 * must come after it.
 */
package com.telsarix.v3esandroid.permission

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.telsarix.v3osandroid.R

class PermissionNoticeActivity : AppCompatActivity() , View.OnClickListener{
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView, because before the layout is set findViewById finds nothing
        // and the !! in initView throws NullPointerException.
        setContentView(R.layout.activity_permission_notice);
        initView()
    }

    private fun initView() {
        // All rows use the same child ids (permissionIcn, permissionName, permissionDes), so each
        // child is searched for inside its row view; a search from the activity could not tell the
        // rows apart.
        findCachedView(R.id.permissionItem01)!!.findViewById<ImageView>(R.id.permissionIcn)
            .setImageResource(R.drawable.icon_permission_strg)
        findCachedView(R.id.permissionItem01)!!.findViewById<TextView>(R.id.permissionName)
            .setText(R.string.DMOS_USE_ALER_TXT01)
        findCachedView(R.id.permissionItem01)!!.findViewById<TextView>(R.id.permissionDes)
            .setText(R.string.DMOS_USE_ALER_DES01)

        findCachedView(R.id.permissionItem02)!!.findViewById<ImageView>(R.id.permissionIcn)
            .setImageResource(R.drawable.icon_permission_wifi)
        findCachedView(R.id.permissionItem02)!!.findViewById<TextView>(R.id.permissionName)
            .setText(R.string.DMOS_USE_ALER_TXT02)
        findCachedView(R.id.permissionItem02)!!.findViewById<TextView>(R.id.permissionDes)
            .setText(R.string.DMOS_USE_ALER_DES02)

        findCachedView(R.id.permissionItem03)!!.findViewById<ImageView>(R.id.permissionIcn)
            .setImageResource(R.drawable.icon_permission_adm)
        findCachedView(R.id.permissionItem03)!!.findViewById<TextView>(R.id.permissionName)
            .setText(R.string.DMOS_USE_ALER_TXT03)
        findCachedView(R.id.permissionItem03)!!.findViewById<TextView>(R.id.permissionDes)
            .setText(R.string.DMOS_USE_ALER_DES03)

        findCachedView(R.id.permissionItem04)!!.findViewById<ImageView>(R.id.permissionIcn)
            .setImageResource(R.drawable.icon_permission_mobile)
        findCachedView(R.id.permissionItem04)!!.findViewById<TextView>(R.id.permissionName)
            .setText(R.string.DMOS_USE_ALER_TXT04)
        findCachedView(R.id.permissionItem04)!!.findViewById<TextView>(R.id.permissionDes)
            .setText(R.string.DMOS_USE_ALER_DES04)

        findCachedView(R.id.permissionItem05)!!.findViewById<ImageView>(R.id.permissionIcn)
            .setImageResource(R.drawable.icon_permission_uda)
        findCachedView(R.id.permissionItem05)!!.findViewById<TextView>(R.id.permissionName)
            .setText(R.string.DMOS_USE_ALER_TXT05)
        findCachedView(R.id.permissionItem05)!!.findViewById<TextView>(R.id.permissionDes)
            .setText(R.string.DMOS_USE_ALER_DES05)

        findCachedView(R.id.permissionItem06)!!.findViewById<ImageView>(R.id.permissionIcn)
            .setImageResource(R.drawable.icon_permission_acbty)
        findCachedView(R.id.permissionItem06)!!.findViewById<TextView>(R.id.permissionName)
            .setText(R.string.DMOS_USE_ALER_TXT06)
        findCachedView(R.id.permissionItem06)!!.findViewById<TextView>(R.id.permissionDes)
            .setText(R.string.DMOS_USE_ALER_DES06)

        findCachedView(R.id.permissionItem07)!!.findViewById<ImageView>(R.id.permissionIcn)
            .setImageResource(R.drawable.icon_permission_vpn)
        findCachedView(R.id.permissionItem07)!!.findViewById<TextView>(R.id.permissionName)
            .setText(R.string.DMOS_USE_ALER_TXT07)
        findCachedView(R.id.permissionItem07)!!.findViewById<TextView>(R.id.permissionDes)
            .setText(R.string.DMOS_USE_ALER_DES07)

        findCachedView(R.id.permissionItem08)!!.findViewById<ImageView>(R.id.permissionIcn)
            .setImageResource(R.drawable.icon_permission_dnd)
        findCachedView(R.id.permissionItem08)!!.findViewById<TextView>(R.id.permissionName)
            .setText(R.string.DMOS_USE_ALER_TXT08)
        findCachedView(R.id.permissionItem08)!!.findViewById<TextView>(R.id.permissionDes)
            .setText(R.string.DMOS_USE_ALER_DES08)

        findCachedView(R.id.permissionItem09)!!.findViewById<ImageView>(R.id.permissionIcn)
            .setImageResource(R.drawable.icon_permission_usg)
        findCachedView(R.id.permissionItem09)!!.findViewById<TextView>(R.id.permissionName)
            .setText(R.string.DMOS_USE_ALER_TXT09)
        findCachedView(R.id.permissionItem09)!!.findViewById<TextView>(R.id.permissionDes)
            .setText(R.string.DMOS_USE_ALER_DES09)

        (findCachedView(R.id.dialogNoticeCorfirm) as Button).setOnClickListener(this)
    }
    /**
     * The tapped view is compared with the cached confirm button by equality, so taps on other
     * views do nothing; leaving by any other route sets no result, which the caller sees as
     * RESULT_CANCELED.
     */
    override fun onClick(view: View) {
        if (view == (findCachedView(R.id.dialogNoticeCorfirm) as Button?)) {
            setResult(RESULT_OK)
            finish()
        }
    }

    @JvmField
    val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Empties the cache so that each next findCachedView call searches the current view hierarchy
     * again.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    // 뷰의 아이디를 매개변수로 전달받아 캐시에서 뷰 객체를 찾아서 반환
    fun findCachedView(id: Int): View? {
        // On a miss, only a non-null result is stored, so an id not in the layout is searched
        // again on every call and returns null. For example, the first lookup of permissionItem01
        // searches and stores the row, and the next two lookups in initView return the stored
        // view.
        return viewCache[id] ?: findViewById<View>(id)?.also { view ->
            viewCache[id] = view
        }
    }
}
