package app.ui.smscoins

import android.os.Bundle
import co.classplus.app.R
import co.classplus.app.ui.base.BaseActivity

/** Takes the coins per step, the SMS-to-coin ratio and the maximum, opens [SmsCoinsDialog] and shows what it confirms. */
class SmsCoinsActivity : BaseActivity(), SmsCoinsDialog.OnCoinsConfirmedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_coins)
        click(R.id.btn_choose_coins) {
            if (!dialogCanTake()) return@click showToast(R.string.coins_refused)
            SmsCoinsDialog.newInstance(number(R.id.et_coins_per_step), input(R.id.et_sms_coin_ratio), number(R.id.et_max_coins))
                .apply { setListener(this@SmsCoinsActivity) }
                .show(supportFragmentManager, TAG)
        }
    }

    private fun number(id: Int) = input(id).toIntOrNull() ?: 0

    /**
     * The dialog's slider runs from one step to the maximum rounded down to whole steps, so it needs a step of at least 1
     * and a maximum of two steps or more, in floats (whole numbers are exact up to 2^24); the ratio's first two parts
     * are read as whole numbers.
     */
    private fun dialogCanTake() = number(R.id.et_coins_per_step).let { it >= 1 && number(R.id.et_max_coins) / it >= 2 } &&
        number(R.id.et_max_coins) <= 1 shl 24 &&
        input(R.id.et_sms_coin_ratio).split("/").let { it.size < 2 || it.take(2).all { part -> part.toIntOrNull() != null } }

    override fun onCoinsConfirmed(coins: Int, smsCount: Int) {
        show(R.id.tv_coins_result, getString(R.string.coins_confirmed, coins, smsCount))
    }

    companion object {
        const val TAG = "sms_coins"
    }
}
