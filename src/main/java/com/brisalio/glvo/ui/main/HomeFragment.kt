package com.brisalio.glvo.ui.main

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseApplication
import com.chen.common.base.BaseFragment
import com.chen.common.util.CachePreference
import com.chen.common.util.RxTimer
import com.chen.common.util.image.ImageUtils
import com.chen.common.widget.custom.bubble.BubbleView
import com.chen.common.widget.custom.bubble.Diamond
import com.chen.network.bean.RankingListModel
import com.brisalio.glvo.R
import com.brisalio.glvo.adapter.RankingListAdapter
import com.brisalio.glvo.contract.RankingView
import com.brisalio.glvo.presenter.HomePresenter
import com.brisalio.glvo.ui.prophet.ProphetActivity
import com.brisalio.glvo.ui.sign.SignActivity
import com.brisalio.glvo.ui.web.PowerWebActivity
import com.brisalio.glvo.ui.web.WebActivity
import com.jakewharton.rxbinding2.view.RxView
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_home.*
import java.util.concurrent.TimeUnit

@Modules(classes = [HomePresenter::class])
class HomeFragment : BaseFragment(), RankingView {

    /**
     * The field is nullable, and every call below goes through ?., so those calls are skipped
     * while it is still null.
     */
    @Inject
    private var presenter: HomePresenter? = null

    /**
     * This stays empty until setCurrencyNum runs. A wallet click before then builds the wallet URL
     * with an empty final path segment.
     */
    private var currencyNum: String = ""
    /**
     * Delegated to CachePreference with key "token" and an empty default. Each read goes through
     * the delegate, so a URL gets the token value at the moment of the click.
     */
    private var token: String by CachePreference(BaseApplication.instance(), "token", "")
    /**
     * Read the same way as token, under key "userType". It is added to most page URLs next to the
     * token.
     */
    private var userType: String by CachePreference(BaseApplication.instance(), "userType", "")
    /**
     * Set to true when the lifting power tip is dismissed in handleLiftingPowerClick.
     */
    private var powerTipClick: Boolean by CachePreference(BaseApplication.instance(), "powerTipClick", false)


    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    private fun initClickListeners() {
        title_home.setOnRightClickListener { handleRightClick() }
        // throttleFirst(1000 ms) lets the first tap through and drops any more taps in the next
        // second, so a quick double tap starts only one activity.
        RxView.clicks(tv_home_vob).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { handleVobClick() }
        RxView.clicks(tv_home_power).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { handlePowerClick() }
        // The sign button goes through openSign, which starts SignActivity.
        RxView.clicks(tv_home_sign).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { openSign() }
        RxView.clicks(tv_home_luck_draw).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { handleLuckDrawClick() }
        // The footer, the tip and the label all go to handleLiftingPowerClick, so any of them can
        // dismiss the tip.
        RxView.clicks(ll_home_foot).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { handleLiftingPowerClick() }
        RxView.clicks(tv_home_lifting_power_tip).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { handleLiftingPowerClick() }
        RxView.clicks(tv_home_lifting_power).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { handleLiftingPowerClick() }
        // The invite button calls openInvitation, which opens the invitation page with the cached
        // token.
        RxView.clicks(tv_home_invite).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { openInvitation() }
        RxView.clicks(tv_home_notice).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { handleNoticeClick() }
        RxView.clicks(iv_home_red_packet).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { presenter?.loadRedPacketDetail(true) }
        RxView.clicks(iv_home_prophet).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { handleProphetClick() }
        // Load-more is turned off both automatically and manually, so pull-to-refresh is the only
        // gesture.
        srl_home.setEnableAutoLoadMore(false)
        srl_home.setEnableLoadMore(false)
        // A pull repeats the loads from initView, except that loadAccountInfo gets false instead
        // of true and createRedPacketDialog is not called again. The spinner keeps going until
        // finishRefresh is called.
        srl_home.setOnRefreshListener(OnRefreshListener {
            presenter?.loadAccountInfo(false)
            presenter?.loadUserInfo()
            presenter?.loadRanking()
            presenter?.loadNotices()
            presenter?.loadApps()
        })
    }

    private fun initBubbleView() {
        bubble_view_home.setOnItemClickListener(object : BubbleView.OnItemClickListener {
            override fun itemClick(position: Int, diamond: Diamond) {
                // Tapping a bubble hands its Diamond to the presenter for collection.
                presenter?.collectDiamond(diamond)
            }

            override fun over() {
                // When the bubble view reports over, presenter.showDiamonds runs once
                // RxTimer.delay(1) emits, not straight away.
                RxTimer.delay(1).subscribe { presenter?.showDiamonds() }
            }

            override fun waitClick() {
                presenter?.selectMainPage()
            }

        })
    }

    /**
     * Listeners and bubble callbacks are wired before any presenter call, so data or callbacks
     * that come back are never missed by unwired views.
     */
    override fun initView() {
        initClickListeners()
        initBubbleView()

        // Sets the red packet icon's default image from a drawable resource.
        ImageUtils.loadResourceImage(BaseApplication.instance(),R.drawable.bt_dig_red_nor,iv_home_red_packet)

        // The dialog is created before the first loads are started.
        presenter?.createRedPacketDialog()
        presenter?.loadAccountInfo(true)
        presenter?.loadUserInfo()
        presenter?.loadRanking()
        presenter?.loadNotices()
        presenter?.loadApps()
    }

    /**
     * Empty: all first loading is started in initView.
     */
    override fun loadData() {}

    override fun showPowers(list: List<RankingListModel.Power>) {
        // Each call builds a new layout manager and adapter, so the whole previous ranking list is
        // replaced, not updated.
        ry_home.layoutManager = LinearLayoutManager(activity)
        ry_home.adapter = RankingListAdapter(activity!!, list)
    }

    override fun setRedPacketVisibility(visibility: Int) {
        iv_home_red_packet.visibility = visibility
    }

    override fun setVob(string: String) {
        tv_home_vob.text = string
    }

    override fun setPowerTipVisibility(visibility: Int) {
        tv_home_lifting_power_tip.visibility = visibility
    }

    override fun setPower(string: String) {
        tv_home_power.text = string
    }

    override fun setCurrencyNum(currencyNum: String) {
        // Stored only for use as the last path segment of the wallet URL in handleVobClick.
        this.currencyNum = currencyNum
    }

    override fun setNotice(string: String) {
        tv_home_notice.text = string
        // The new text is set first, then prepareScroll gets the activity's window manager, and
        // only after that does startScroll run.
        tv_home_notice.prepareScroll(activity!!.windowManager)
        tv_home_notice.startScroll()
    }

    override fun setTotalPeople(string: String) {
        tv_home_total_people.text = string
    }

    override fun setTotalVob(string: String) {
        tv_home_total_vob.text = string
    }

    override fun showDiamonds(diamondList: List<Diamond>) {
        // The bubble view gets the full diamond list on each call.
        bubble_view_home.initialize(diamondList)
    }

    override fun finishRefresh() {
        srl_home.finishRefresh()
    }

    /**
     * As a RankingView override, this can be triggered by the presenter as well as by the invite
     * button.
     */
    override fun openInvitation() {
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("url","https://h5.mobile-portal.example/index.html?#/Invitation?InvitationToken=$token")
        startActivity(intent)
    }

    private fun handleVobClick() {
        val intent = Intent(activity, WebActivity::class.java)
        // token and userType go in as query parameters, and currencyNum comes after the fragment
        // marker. For example, currencyNum "3" ends the path with /3.
        intent.putExtra("url","https://h5.mobile-portal.example/index.html?token=$token&userType=$userType#/walletDetails2/$currencyNum")
        startActivity(intent)
    }

    private fun handleNoticeClick() {
        // With empty notice text the tap does nothing, so nothing opens before setNotice has run.
        if (TextUtils.isEmpty(tv_home_notice.text)) return
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("url","https://h5.mobile-portal.example/#/Notice?token=$token&userType=$userType")
        startActivity(intent)
    }

    private fun handleLiftingPowerClick() {
        // The tip is shown only until the user opens the power page once
        if (tv_home_lifting_power_tip.visibility == View.VISIBLE) {
            tv_home_lifting_power_tip.visibility = View.GONE
            powerTipClick = true
        }
        // PowerWebActivity is started with no extras, unlike the WebActivity pages.
        startActivity(Intent(activity, PowerWebActivity::class.java))
    }

    private fun handlePowerClick() {
        val intent = Intent(activity, WebActivity::class.java)
        // Here the token is a path segment after the hash, not a query parameter. The title flag
        // and title text go along as extras.
        intent.putExtra("url","https://h5.mobile-portal.example/mine/#power/$token")
        intent.putExtra("isShowTitle",true)
        intent.putExtra("titleText","动力记录")
        startActivity(intent)
    }

    private fun handleLuckDrawClick() {
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("url","https://h5.mobile-portal.example/index.html?token=$token&userType=$userType#/luckDraw")
        // barColor and isBar are extras that only this page sends.
        intent.putExtra("barColor","#f84944")
        intent.putExtra("isBar",true)
        startActivity(intent)
    }

    private fun handleRightClick() {
        val intent = Intent(activity, WebActivity::class.java)
        // No token or userType is added to this URL, and the title text comes from a string
        // resource.
        intent.putExtra("url","http://h5.mobile-portal.example/mine/#/richPlayWay")
        intent.putExtra("isShowTitle",true)
        intent.putExtra("titleText",getString(R.string.mine_title_right))
        startActivity(intent)
    }

    /**
     * As a RankingView override, the presenter can also open the sign page.
     */
    override fun openSign() {
        startActivity(Intent(activity, SignActivity::class.java))
    }

    override fun onDestroyView() {
        // The safe call skips cleanup when the synthetic view is null. The bubble view is released
        // before super.onDestroyView() runs.
        bubble_view_home?.onDestroy()
        super.onDestroyView()
    }

    private fun handleProphetClick() {
        // ProphetActivity is started with no extras.
        startActivity(Intent(activity, ProphetActivity::class.java))
    }
}
