/*
 * Shows an animated splash image, then routes the user to the next screen once at least two
 * seconds have passed. initView loads the GIF through Glide, and onStart and onStop start and stop
 * its playback. initData launches a main-thread coroutine that runs a fixed delay alongside a
 * background check for a stored token. When both finish, the coordinator runs navigation at most
 * once, and onDestroy cancels the coroutine if the screen goes away first.
 */
package com.soltara.wallet.main.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestOptions
import com.soltara.wallet.main.App
import com.soltara.wallet.main.R
import com.soltara.wallet.main.utils.SPUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : BaseActivity() {

    private lateinit var gifImageView: ImageView
    private val navigationCoordinator = NavigationCoordinator()
    private var splashJob: Job? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        gifImageView = findViewById<ImageView>(R.id.iv_as_gif)!!
        loadGifFromResource(R.drawable.splash)
    }

    /**
     * 从资源文件加载
     */
    private fun loadGifFromResource(resourceId: Int) {
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        Glide.with(this)
            .asGif()
            .load(resourceId)
            .apply(requestOptions)
            .into(gifImageView)
    }

    /**
     * 开始播放 GIF
     */
    private fun startGif() {
        // The safe cast makes this a no-op while the view holds no GifDrawable, for example before
        // Glide has set one.
        val gifDrawable = gifImageView.drawable as? GifDrawable
        gifDrawable?.let {
            if (!it.isRunning) {
                it.start()
            }
        }
    }

    /**
     * 停止播放 GIF
     */
    private fun stopGif() {
        val gifDrawable = gifImageView.drawable as? GifDrawable
        gifDrawable?.let {
            if (it.isRunning) {
                it.stop()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        startGif()
    }

    override fun onStop() {
        super.onStop()
        stopGif()
    }

    override fun onDestroy() {
        // Leaving the splash early cancels the wait, so no next screen opens after it is gone.
        splashJob?.cancel()
        super.onDestroy()
    }

    override fun initData() {


        // The 2000 ms delay and the roughly 1000 ms check run side by side, so navigation happens
        // after about 2000 ms, the longer of the two, rather than 3000 ms.
        splashJob = CoroutineScope(Dispatchers.Main).launch {
            // 启动延迟任务
            val delayJob = launch {
                delay(2000)
            }

            // 启动数据获取任务（可以和延迟并行）
            val dataCheckJob = async {
                fetchDataStatus()
            }

            // 等待延迟完成
            delayJob.join()

            // 获取数据状态
            val hasValidFlag = dataCheckJob.await()

            // 根据数据状态决定导航
            navigationCoordinator.navigateIfPossible {
                if (hasValidFlag) {
                    navigateToMain()
                } else {
                    navigateToOnboarding()
                }
            }

        }

    }

    private suspend fun fetchDataStatus(): Boolean {
        // The stored-token read runs on the IO dispatcher, so the main thread stays free while the
        // GIF plays.
        return withContext(Dispatchers.IO) {
            delay(1000)
            checkUserLoggedIn()
        }
    }

    private fun checkUserLoggedIn(): Boolean {
        // The token read is also kept in App.token as a side effect; a null or empty value counts
        // as logged out.
        App.token = SPUtil.getInstance(this).getString("token")

        return !TextUtils.isEmpty(App.token)
    }

    private fun navigateToMain() {
        // A missing "setpin" key defaults to true, so only an explicitly stored false sends the
        // user to PIN setup with a toast.
        val isSetPin: Boolean = SPUtil.getInstance(this).getBoolean("setpin", true)
        if (!isSetPin) {
            startActivity(Intent(this, SetPayPinActivity::class.java))
            showToast(R.string.toast_setpay_tip)
        }else{
            startActivity(Intent(this, MainActivity::class.java))
        }

        // Both branches finish the splash, so Back does not return to it.
        finish()

    }

    private fun navigateToOnboarding() {
        startActivity(Intent(this, WelcomeActivity::class.java))
        finish()
    }

    /**
     * 防止重复跳转的协调器
     */
    private inner class NavigationCoordinator {
        private var navigated = false

        /**
         * Synchronized makes the check and set of navigated a single step, so concurrent callers
         * cannot both run the action.
         */
        @Synchronized
        fun navigateIfPossible(action: () -> Unit) {
            if (!navigated) {
                navigated = true
                action()
            }
        }
    }

}
