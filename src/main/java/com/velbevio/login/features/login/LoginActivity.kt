/*
 * Drives the login screen. It restores the saved recognition code and user name, and enables the
 * confirm button only when all three fields are filled. On confirm it first runs an update check
 * and then asks the presenter to query the user type. RxBinding text-change and click streams feed
 * checkInfo and loginAction. EventBus events and presenter callbacks bring back set-password or
 * bind-phone prompts, which either continue with presenter.login or open another screen.
 * Double-tapping the logo opens a chooser that stores a server base URL under baseUrl, and
 * onResume labels the current ApiUrl.BASE_URL with a one-letter tag.
 */
package com.velbevio.login.features.login

import android.app.AlertDialog
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.chinaj.library.bean.VersionBean
import com.chinaj.library.mvp.BaseMvpActivity
import com.chinaj.library.utils.log.LogUtil
import com.chinaj.library.utils.update.UpdateUtils
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.lzy.okgo.OkGo
import com.velbevio.login.R
import com.velbevio.login.common.DoubleClickListener
import com.velbevio.login.features.login.contract.LoginContract
import com.velbevio.login.features.login.presenter.LoginPresenter
import com.velbevio.login.features.other.ForgetPasswordActivity
import com.velbevio.login.features.other.RegisterActivity
import com.velbevio.login.features.other.SetPasswordActivity
import com.velbevio.login.features.other.UserAgreementActivity
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp
import com.velbevio.weinicaishuicommonbusiness.common.api.ApiUrl
import com.velbevio.weinicaishuicommonbusiness.common.bean.SiteBean
import com.velbevio.weinicaishuicommonbusiness.common.bean.Version
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse
import com.velbevio.weinicaishuicommonbusiness.common.even.PassWordEven
import com.velbevio.weinicaishuicommonbusiness.common.even.PushEven
import com.velbevio.weinicaishuicommonbusiness.common.even.RegistEven
import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the MVP view for the presenter built in createPresenter, and as the click listener for
 * the password-visibility area and the forgot-password link.
 */
class LoginActivity : BaseMvpActivity<LoginContract.View, LoginContract.Presenter>(), View.OnClickListener, LoginContract.View {
    private val mainUrl = ""
    /**
     * Time in milliseconds of the previous back-key press; it starts at 0, so the first press only
     * shows the exit hint.
     */
    private var mLastClickBackTime: Long = 0
    /**
     * True while the password is shown as plain text; passwordShowOrHide flips it after switching
     * the input type.
     */
    private var isShow: Boolean = false
    internal lateinit var etUsername: EditText
    private lateinit var etPassword: EditText
    private lateinit var etRecognizeCode: EditText
    private lateinit var imgvBg: ImageView
    private lateinit var imgvLogo: ImageView
    private lateinit var btnConfirm: Button
    private lateinit var imgvShowOrHide: ImageView

    private var loginpasswordIv: ImageView? = null
    private var loginphoneIv: ImageView? = null
    private lateinit var tvVersionType: TextView

    private var pushName: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initVariable() {

    }


    override fun login() {
    }

    override fun initView() {
        OkGo.getInstance().okHttpClient.cache()

        imgvBg = findViewById(R.id.imgv_bg)
        imgvLogo = findViewById(R.id.login_logo)
        imgvLogo.setOnClickListener(this)
        imgvShowOrHide = findViewById(R.id.imgv_showOrHide)
        etRecognizeCode = findViewById(R.id.et_recognize_code)
        etUsername = findViewById(R.id.et_username)
        etPassword = findViewById(R.id.et_password)
        // Starts the password masked, which matches isShow being false, so the first toggle
        // reveals the text.
        etPassword.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        btnConfirm = findViewById(R.id.btn_confirm)


        tvVersionType = findViewById(R.id.tv_version_type)
        findViewById<View>(R.id.layou_see).setOnClickListener(this)

        findViewById<View>(R.id.tv_forget_passord).setOnClickListener(this)

        // These values are saved under recognize_code and login_name, and the setText calls run
        // before the text-change streams subscribe, so they do not trigger checkInfo themselves.
        val recognizeCode = SPUtils.getInstance().getString("recognize_code")
        if (ObjectUtils.isNotEmpty(recognizeCode)) {
            etRecognizeCode.setText(recognizeCode)
        }
        val loginName = SPUtils.getInstance().getString("login_name")
        if (!TextUtils.isEmpty(loginName)) {
            etUsername.setText(loginName)
        }

        // Each tap opens UserAgreementActivity with a url extra: the privacy link points at a
        // remote JSON document, and the agreement link at an HTML file bundled in the app assets.
        RxView.clicks(findViewById<TextView>(R.id.user_private)).doOnNext(Consumer {
            var userAgreementIntent = Intent()
            userAgreementIntent.putExtra("url", "http://privacy.portal.example/webApp/base/config/privacyPolicy.json")
            userAgreementIntent.setClass(this@LoginActivity, UserAgreementActivity::class.java)
            ActivityUtils.startActivity(userAgreementIntent)
        }).subscribe()
        RxView.clicks(findViewById<TextView>(R.id.user_agreement)).doOnNext(Consumer {
            var userAgreementIntent = Intent()
            userAgreementIntent.putExtra("url", "file:////android_asset/user_agreement.html")
            userAgreementIntent.setClass(this@LoginActivity, UserAgreementActivity::class.java)
            ActivityUtils.startActivity(userAgreementIntent)
        }).subscribe()

        // 输入框检测
        RxTextView.textChanges(etRecognizeCode).skipInitialValue().doOnNext(Consumer { charSequence -> checkInfo() }).subscribe()
        // skipInitialValue drops the current text that is emitted on subscription, so each stream
        // calls checkInfo only on real edits; the starting state comes from the explicit checkInfo
        // call below.
        RxTextView.textChanges(etUsername).skipInitialValue().doOnNext(Consumer { checkInfo() }).subscribe()
        RxTextView.textChanges(etPassword).skipInitialValue().doOnNext(Consumer { charSequence -> checkInfo() }).subscribe()

        // throttleFirst lets only the first tap in each one-second window through: a tap at 0 ms
        // runs loginAction and one at 600 ms is dropped, so a burst of taps starts one update
        // check and query.
        RxView.clicks(btnConfirm).throttleFirst(1, TimeUnit.SECONDS).doOnNext(Consumer<Any> { this.loginAction() }).subscribe()

        //获取焦点
        etUsername.onFocusChangeListener = UsernameFocusListener
        etPassword.onFocusChangeListener = PasswordFocusListener

        // Sets the button state for the prefilled values, because the streams above skip the
        // initial text.
        checkInfo()

        // Double-clicking the logo opens the server environment chooser
        imgvLogo.setOnClickListener(object : DoubleClickListener() {
            // The four environments are built in a fixed order, and SiteChooserListener treats
            // index 3 as the local entry that asks for a typed URL, so the local site must stay
            // fourth.
            override fun onDoubleClick(v: View) {

                var sites: MutableList<Site> =  mutableListOf<Site>()
                var site = Site()
                site.name = "测试"
                site.url = "http://test.portal.example/"
                sites.add(site)

                site = Site()
                site.name = "demo"
                site.url = "http://demo.portal.example/"
                sites.add(site)

                site = Site()
                site.name = "生产"
                site.url = "http://m.portal.example/"
                sites.add(site)

                site = Site()
                site.name = "本地"
                site.url = ""
                sites.add(site)

                val baseUrls = ArrayList<String>()
                val baseNames = ArrayList<String>()
                for (s in sites) {
                    // Both fields are forced non-null here, so every Site added above must set a
                    // name and a url.
                    baseUrls.add(s.url!!)
                    baseNames.add(s.name!!)
                }
                val urls = baseUrls.toTypedArray()
                val items = baseNames.toTypedArray()

                // Reads the URL last stored by SiteChooserListener or LocalUrlActionListener, so
                // its entry can be preselected.
                val currentUrl = SPUtils.getInstance().getString("baseUrl")

                // Defaults to the local entry: a stored URL that matches none of the listed ones,
                // such as one typed into the local dialog, leaves index 3 checked.
                var checkedIndex = 3
                for (i in urls.indices) {
                    if (currentUrl == urls[i]) {
                        checkedIndex = i
                        break
                    }
                }

                // Shows a single-choice list; picking an item passes its index to
                // SiteChooserListener together with the parallel names and URLs arrays.
                val builder = QMUIDialog.CheckableDialogBuilder(mContext)
                        .setCheckedIndex(checkedIndex)
                        .addItems(items, SiteChooserListener(mContext, items, urls))
                builder.create().show()

            }
        })
    }

    /**
     * Enables and recolors the confirm button only when the recognition code, user name and
     * password are all non-empty; if any field is empty the button stays disabled and cannot start
     * loginAction.
     */
    private fun checkInfo() {
        if (etUsername.text.toString().isNotEmpty() &&
                etRecognizeCode.text.toString().isNotEmpty() &&
                etPassword.text.toString().isNotEmpty()) {
            btnConfirm.background = resources.getDrawable(R.drawable.guotou_login_btn_bg, null)
            btnConfirm.isEnabled = true
        } else {
            btnConfirm.background = resources.getDrawable(R.drawable.regist_btn_bg, null)
            btnConfirm.isEnabled = false
        }
    }

    override fun initData() {

    }

    /**
     * Only views that registered this activity as their listener arrive here: the
     * password-visibility area toggles masking and the forgot-password link opens its screen.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layou_see -> passwordShowOrHide()
            R.id.tv_forget_passord -> ActivityUtils.startActivity(ForgetPasswordActivity::class.java)
            R.id.login_logo -> {

            }
        }
    }

    /**
     * Checks the fields in the order recognition code, user name, password and toasts for the
     * first empty one; checkInfo normally keeps the button disabled until all three are filled, so
     * these branches are a fallback.
     */
    private fun loginAction() {
        if (etRecognizeCode.text.toString().isEmpty()) {
            ToastUtils.showShort("识别号")
        } else if (etUsername.text.toString().isEmpty()) {
            ToastUtils.showShort("工号")
        } else if (etPassword.text.toString().isEmpty()) {
            ToastUtils.showShort("请输入密码！")
        } else {
            showLoadingDialog()

            // The update check runs before login. The function turns the server JSON into a
            // VersionBean, and the consumer passed last then calls presenter.queryUserType with
            // the current field values.
            UpdateUtils.getInstance().checkUpdate(ApiUrl.getVERSION(), "gt", "5", true, Function<String, VersionBean?> { jsonData ->
                LogUtil.d(TAG, "检查更新 = $jsonData")
                // The TypeToken keeps the generic LzyResponse<Version> type, so Gson fills info
                // with a Version.
                val data = GsonUtil.parse(jsonData, object : TypeToken<LzyResponse<Version>>() {}.type) as LzyResponse<Version>
                if (data.success) {
                    val version = data.info
                    val versionBean = VersionBean()
                    versionBean.newVersion = version.lastVersion
                    // Forces the update when the server minimum is above the installed version
                    // code: minVersion 12 against code 10 gives true, and 10 against 10 gives
                    // false.
                    versionBean.setIsForceUpdate(version.minVersion > AppUtils.getAppVersionCode())
                    versionBean.updateUrl = version.updateUrl
                    versionBean.updateLog = version.updateContext
                    return@Function versionBean
                } else {
                    // On an unsuccessful response the JSON is logged, queryUserType is called
                    // directly and null is returned, so no VersionBean is built.
                    LogUtil.d(TAG, jsonData)
                    presenter.queryUserType(etRecognizeCode.text.toString(),
                            etUsername.text.toString(),
                            etPassword.text.toString())
                    return@Function null
                }
            }, Consumer { aBoolean -> presenter.queryUserType(etRecognizeCode.text.toString(),
                    etUsername.text.toString(),
                    etPassword.text.toString()) })
        }
    }

    /**
     * Switches between plain and masked input and swaps the eye icon to match; isShow is flipped
     * last, so afterwards it describes the state just applied.
     */
    private fun passwordShowOrHide() {
        if (!isShow) {
            imgvShowOrHide.setImageResource(R.mipmap.hidden_press)
            etPassword.inputType = InputType.TYPE_CLASS_TEXT
        } else {
            imgvShowOrHide.setImageResource(R.mipmap.hidden_normal)
            etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        isShow = !isShow
    }


    override fun onResume() {
        super.onResume()

        // Refreshes the environment tag each time the screen returns to the foreground, so a
        // changed ApiUrl.BASE_URL shows up without a restart.
        changeVersionView()
    }

    override fun createPresenter(): LoginContract.Presenter {
        return LoginPresenter()
    }


    /**
     * Maps ApiUrl.BASE_URL to a one-letter tag: b, d and t for the beta, demo and test hosts, no
     * text for production, and l for any other URL, including a typed local one.
     */
    private fun changeVersionView() {
        if ("http://beta.portal.example/" == ApiUrl.BASE_URL) {
            tvVersionType.text = "b"
        } else if ("http://demo.portal.example/" == ApiUrl.BASE_URL) {
            tvVersionType.text = "d"
        } else if ("http://test.portal.example/" == ApiUrl.BASE_URL) {
            tvVersionType.text = "t"
        } else if ("http://m.portal.example/" == ApiUrl.BASE_URL) {
            tvVersionType.text = ""
        } else {
            tvVersionType.text = "l"
        }
    }

    /**
     * 双击退出应用程序
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The app exits only on a second back press within 2000 ms of the previous one. Presses at
        // 10000 and 11500 ms exit, while presses at 10000 and 12500 ms only toast again, because
        // the time is saved on every press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val mNowTime = System.currentTimeMillis()
            if (mNowTime - mLastClickBackTime < 2000) {

                super.onBackPressed()
                BaseCommonApp.getInstance().exitApplication()
            } else {
                ToastUtils.showShort("再按一次退出应用")
            }
            mLastClickBackTime = mNowTime
            // Returning true consumes the back key, so the default back handling never runs on a
            // lone press.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters after the base teardown, so the @Subscribe handlers below stop receiving
        // events once the activity is destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun isBindEventBus(): Boolean {
        // Returns true to mark this activity as an EventBus user, which pairs with the unregister
        // call in onDestroy.
        return true
    }

    /**
     * Runs on the main thread because it builds dialogs. isActive 1 offers a password change, 0
     * offers phone binding, and any other value shows nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun registEven(even: RegistEven) {
        // Hides the keyboard that the user name field may have opened before the dialog appears.
        KeyboardUtils.hideSoftInput(etUsername)
        if (even.isActive == 1) {
            AlertDialog.Builder(this@LoginActivity).setTitle("是否修改密码？")
                    .setNegativeButton("暂不修改") { dialogInterface, i ->
                        dialogInterface.dismiss()
                        // Declining skips the password change and continues straight to
                        // presenter.login.
                        presenter.login()
                    }.setPositiveButton("立即修改") { dialogInterface, i ->
                        dialogInterface.dismiss()
                        // Takes unionId from the presenter's first site and passes the typed user
                        // name as the mobile extra to the set-password screen.
                        val sites = presenter.getSites()
                        val intent = Intent(this@LoginActivity, SetPasswordActivity::class.java)
                        intent.putExtra("unionId", sites?.get(0)?.unionId)
                        intent.putExtra("mobile", etUsername.text.toString())
                        startActivity(intent)
                    }.show().setCanceledOnTouchOutside(false)

        } else if (even.isActive == 0) {
            // Same prompt as promptUserBindPhone, but the sites come from presenter.getSites and
            // no userName extra is sent.
            AlertDialog.Builder(this@LoginActivity)
                    .setTitle("是否绑定手机号？")
                    .setMessage("绑定手机号成功后：\n登录方式增加手机号登录；\n找回密码可通过手机号找回。")
                    .setNegativeButton("暂不绑定") { dialogInterface, i ->
                        dialogInterface.dismiss()
                        presenter.login()
                    }
                    .setPositiveButton("立即绑定") { dialogInterface, i ->
                        dialogInterface.dismiss()

                        val intent = Intent(this@LoginActivity, RegisterActivity::class.java)
                        val sites = presenter.getSites()
                        intent.putExtra("unionId", sites?.get(0)?.unionId)
                        startActivity(intent)

                    }.show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun rePassword(even: PassWordEven) {
        // Puts the new password into the field and repeats the user-type query with the event's
        // password plus the current recognition code and user name.
        etPassword.setText(even.password)
        presenter.queryUserType(etRecognizeCode.text.toString(), etUsername.text.toString(), even.password)
    }


    /**
     * 推送来的有姓名
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pushEven(even: PushEven) {
        // Stores the user name carried by a push event in pushName.
        pushName = even.userName
    }

    /**
     * The presenter calls this with the user's sites. Declining continues with presenter.login,
     * and accepting opens RegisterActivity with the first site's unionId and the typed user name.
     */
    override fun promptUserBindPhone(sites: List<SiteBean>?) {
        AlertDialog.Builder(this@LoginActivity)
                .setTitle("是否绑定手机号？")
                .setMessage("绑定手机号成功后：\n登录方式增加手机号登录；\n找回密码可通过手机号找回。")
                .setNegativeButton("暂不绑定") { dialogInterface, i ->
                    dialogInterface.dismiss()
                    presenter.login()
                }
                .setPositiveButton("立即绑定") { dialogInterface, i ->
                    dialogInterface.dismiss()

                    val intent = Intent(this@LoginActivity, RegisterActivity::class.java)
                    intent.putExtra("unionId", sites?.get(0)?.unionId)
                    intent.putExtra("userName", etUsername.text.toString())
                    startActivity(intent)

                }.show()
    }

    /**
     * One entry of the environment chooser: name is the label shown in the list and url is the
     * base URL stored when it is picked.
     */
    class Site {
        var name: String? = null
        var url: String? = null
    }
}
