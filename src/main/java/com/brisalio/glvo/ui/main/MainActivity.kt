/*
 * Runs a main screen of four fragment pages in a ViewPager (home, OTC, world, mine) under a bottom
 * tab bar. A tab click goes from onClick to a select*Tab method and then to selectPage, and the
 * pager's onPageSelected callback recolors the bar through updateTabStyles. initView must create
 * the fragments before setting up the pager, since the adapter reads the lateinit fields. The
 * activity also passes back-key, touch and result events on to the OTC and Mine fragments, and its
 * StepView methods let callers hide the bar or the OTC tab and switch pages.
 */
package com.brisalio.glvo.ui.main

import android.Manifest
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.chen.common.adapter.FragmentPagerAdapter
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.manager.AppManager
import com.chen.common.util.PermissionUtils
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.StepView
import com.brisalio.glvo.dialog.MsgDialog
import com.brisalio.glvo.AccountChecker
import com.brisalio.glvo.presenter.MainPresenter
import com.brisalio.glvo.presenter.VersionPresenter
import kotlinx.android.synthetic.main.activity_main.*

@Modules(classes = [MainPresenter::class, VersionPresenter::class])
class MainActivity : BaseActivity(), StepView, View.OnClickListener {

    // Filled by the @Inject annotation; the safe call in initView skips checkUpdate while this is
    // still null.
    @Inject
    private var presenter: VersionPresenter? = null

    private lateinit var homeFragment: HomeFragment

    private lateinit var otcFragment: OtcFragment

    private lateinit var worldFragment: WorldFragment

    private lateinit var mineFragment: MineFragment

    private fun initFragments() {
        homeFragment = HomeFragment()
        mineFragment = MineFragment()
        worldFragment = WorldFragment()
        otcFragment = OtcFragment()
    }

    private fun initClickListeners() {
        layout_main_home.setOnClickListener(this)
        layout_main_otc.setOnClickListener(this)
        layout_main_world.setOnClickListener(this)
        layout_main_mine.setOnClickListener(this)
    }

    private fun initViewPager() {
        // With exactly four pages and a limit of 4, every page stays attached, so switching tabs
        // does not rebuild a fragment's view.
        scrollViewPager_main.offscreenPageLimit = 4
        // List order fixes the page indices 0 to 3 that updateTabStyles, selectPage and onKeyDown
        // rely on, with OTC at 1.
        val adapter = FragmentPagerAdapter(
            arrayOf(homeFragment, otcFragment, worldFragment, mineFragment).asList(),
            supportFragmentManager
        )
        scrollViewPager_main.adapter = adapter
        scrollViewPager_main
            .setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    updateTabStyles(position)
                }
            })
        // The listener only reacts to later page changes, so the bar is styled for the first page
        // here.
        updateTabStyles(0)
    }

    // A tab is highlighted only when position equals its index, so a value outside 0 to 3, such as
    // 4, leaves all four tabs in the normal color and icon.
    private fun updateTabStyles(position: Int) {
        val colorSelected = resources.getColor(R.color.color_88d6f8)
        val colorNormal = resources.getColor(R.color.color_7c7eaa)
        tv_main_home.setTextColor(if (position == 0) colorSelected else colorNormal)
        iv_main_home.run {
            setBackgroundResource(if (position == 0) R.drawable.ic_home_press else R.drawable.ic_home_nor)
        }
        tv_main_otc.setTextColor(if (position == 1) colorSelected else colorNormal)
        iv_main_otc.run {
            setBackgroundResource(if (position == 1) R.drawable.bt_bavbar_trade_active else R.drawable.bt_bavbar_trade_nor)
        }
        tv_main_world.setTextColor(if (position == 2) colorSelected else colorNormal)
        iv_main_world.run {
            setBackgroundResource(if (position == 2) R.drawable.ic_world_press else R.drawable.ic_world_nor)
        }
        tv_main_mine.setTextColor(if (position == 3) colorSelected else colorNormal)
        iv_main_mine.run {
            setBackgroundResource(if (position == 3) R.drawable.ic_mine_press else R.drawable.ic_mine_nor)
        }
    }

    // Every tab except Mine also calls mineFragment.exitNicknameEdit.
    private fun selectHomeTab() {
        selectPage(0)
        mineFragment.exitNicknameEdit()
    }

    private fun selectOtcTab() {
        selectPage(1)
        mineFragment.exitNicknameEdit()
    }

    private fun selectWorldTab() {
        selectPage(2)
        mineFragment.exitNicknameEdit()
    }

    private fun selectMineTab() {
        selectPage(3)
    }

    override fun getLayoutId() = R.layout.activity_main

    override fun initView() {
        initFragments()
        initViewPager()
        initClickListeners()
        // 检测更新
        presenter?.checkUpdate()
        // Request code 0 is passed for the READ_PHONE_STATE request.
        PermissionUtils.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), 0)
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?) :Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the OTC page with the bar hidden (GONE), the back key goes to
            // otcFragment.onKeyBack instead. Returning false without calling super.onKeyDown skips
            // the activity's usual back handling. In every other case super handles the key as
            // usual.
            if (scrollViewPager_main.currentItem == 1) {
                if (layout_main_bar.visibility == View.GONE) {
                    otcFragment.onKeyBack(keyCode, event)
                    return false
                }
            }
            return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)

    }

    override fun setBarVisibility(visibility: Int) {
        layout_main_bar.visibility = visibility
    }

    override fun setOtcVisibility(visibility: Int) {
        layout_main_otc.visibility = visibility
    }

    override fun selectPage(position: Int) {
        // The check skips setting the current item when the page is already shown, so no page
        // change is started for a repeat click.
        if (scrollViewPager_main.currentItem != position) {
            scrollViewPager_main.currentItem = position
        }
    }

    override fun isImmersive() = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The switch is on resultCode, not requestCode, so these two values act whichever request
        // produced them. Any other result code is ignored.
        when (resultCode) {
            4099 -> {
                otcFragment.reloadPage()
            }
            4102 -> {
                AccountChecker.openAccountSettings(this)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The activity only receives touches that no child view has consumed, and each one goes to
        // mineFragment before the default handling.
        mineFragment.onTouchDown(event)
        return super.onTouchEvent(event)
    }
    override fun onBackPressed() {
        // Opens a confirm dialog instead of closing at once. Cancel only dismisses it, while
        // confirm dismisses it and finishes every activity held by AppManager.
        val dialog = MsgDialog(this)
        dialog.showSafely()
        dialog.setMessage(R.string.exit_app)
        dialog.setLeftText(R.string.cancel)
        dialog.setRightText(R.string.confirm)
        dialog.setLeftClickListener(View.OnClickListener {
            dialog.dismissSafely()
        })
        dialog.setRightClickListener(View.OnClickListener {
            dialog.dismissSafely()
            AppManager.instance.finishAll()
        })
    }

    override fun onClick(v: View?) {
        // A null view returns early, and ids other than the four tab layouts are ignored.
        when (v?.id ?: return) {
            R.id.layout_main_home -> selectHomeTab()
            R.id.layout_main_otc -> selectOtcTab()
            R.id.layout_main_world -> selectWorldTab()
            R.id.layout_main_mine -> selectMineTab()
        }
    }
}
