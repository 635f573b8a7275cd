package app.ui.smscoins

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.R

/** Takes the coins per step, the SMS-to-coin ratio and the maximum, opens [SmsCoinsDialog] and shows what it confirms. */
class SmsCoinsActivity : AppCompatActivity(), SmsCoinsDialog.OnCoinsConfirmedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_coins)
        findViewById<Button>(R.id.btn_choose_coins).setOnClickListener {
            SmsCoinsDialog.newInstance(number(R.id.et_coins_per_step), text(R.id.et_sms_coin_ratio), number(R.id.et_max_coins))
                .apply { setListener(this@SmsCoinsActivity) }
                .show(supportFragmentManager, TAG)
        }
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.toString()

    private fun number(id: Int) = text(id).toIntOrNull() ?: 0

    override fun onCoinsConfirmed(coins: Int, smsCount: Int) {
        findViewById<TextView>(R.id.tv_coins_result).text = getString(R.string.coins_confirmed, coins, smsCount)
    }

    companion object {
        const val TAG = "sms_coins"
    }
}
