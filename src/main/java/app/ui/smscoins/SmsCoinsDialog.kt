/*
 * Bottom sheet that lets the user pick a number of coins on a stepped slider and shows how many
 * SMS that amount buys. newInstance packs the step size, ratio text and maximum into the
 * arguments. onViewCreated reads them, then setupSlider sets the range and calls setupViews, which
 * parses the ratio and wires the buttons and the slider listener. Every slider change recomputes
 * the SMS count, and confirming hands the coins and count to the listener before dismissing.
 */
package app.ui.smscoins

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.alexis.gdwfl.R

import com.google.android.material.slider.Slider

import app.client.core.databinding.DialogSmsCoinsBinding

import app.utils.DateUtils

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SmsCoinsDialog: BottomSheetDialogFragment() {

    private var binding: DialogSmsCoinsBinding? = null
    private var coinsToSend: Int? = null
    private var smsCoinRatio: String? = null
    private var maxValue: Float? = null
    private var coinsPerStep: Int = 0
    private var ratioNumerator = 0
    private var ratioDenominator = 0
    private var smsCount = 0
    private var listener: OnCoinsConfirmedListener? = null

    fun setListener(listener: OnCoinsConfirmedListener?) {
        this.listener = listener
    }

    /**
     * Valid only between onCreateView and onDestroyView, since binding is cleared there; outside
     * that window it throws.
     */
    private fun getBinding() = binding!!

    companion object {
        @JvmStatic
        fun newInstance(coinPerStep: Int, smsCoinRatio: String, maxVale: Int): SmsCoinsDialog =
            SmsCoinsDialog().apply {
                arguments = Bundle().apply {
                    putInt("PARAM_COINS_PER_STEP", coinPerStep)
                    putString("PARAM_SMS_COIN_RATIO", smsCoinRatio)
                    putInt("PARAM_MAX_VALUE", maxVale)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogSmsCoinsBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            coinsPerStep = it.getInt("PARAM_COINS_PER_STEP")
            smsCoinRatio = it.getString("PARAM_SMS_COIN_RATIO")
            maxValue = it.getInt("PARAM_MAX_VALUE").toFloat()
        }
        setupSlider()
    }

    fun setupSlider() {
        getBinding().slider.apply {
            // Value, step and lower bound are all one step, so the slider starts at its minimum.
            value = coinsPerStep.toFloat()
            stepSize = coinsPerStep.toFloat()
            valueFrom = coinsPerStep.toFloat()
            maxValue?.let {
                // Round the upper bound down to a whole number of steps
                val max = it - (it % coinsPerStep.toFloat())
                // For example, a maximum of 110 with 25 coins per step gives 110 - 10 = 100.
                valueTo = max
                getBinding().tvMaxValue.text = DateUtils.getNumberFormatter().format(max.toInt())
            }
        }
        getBinding().tvMinValue.text = DateUtils.getNumberFormatter().format(coinsPerStep)
        setupViews()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun setupViews() {
        // Ratio is given as "numerator/denominator"
        val splitRatio = smsCoinRatio?.split("/")
        splitRatio?.let {
            // A ratio without a slash leaves numerator and denominator at 0; 0f/0 is NaN, whose
            // toInt is 0, so the count shows 0.
            if (it.size >= 2) {
                ratioNumerator = it[0].toInt()
                ratioDenominator = it[1].toInt()
            }
        }
        // The same rule as the slider's: ratio "2/10" at 25 coins gives 5 SMS.
        smsCount = (ratioNumerator.toFloat() / ratioDenominator * coinsPerStep).toInt()
        // Coins default to one step, so confirming without moving the slider sends the minimum.
        coinsToSend = coinsPerStep
        getBinding().tvSmsCount.text = getString(R.string.sms_count, smsCount.toString())
        getBinding().btnCancel.setOnClickListener { onCancelClicked(it) }
        getBinding().slider.apply {
            addOnChangeListener { _, value, fromUser ->
                onSliderChanged(this, value, fromUser)
            }
        }
        getBinding().btnConfirm.setOnClickListener { onConfirmClicked(it) }
    }

    private fun onSliderChanged(slider: Slider, value: Float, fromUser: Boolean) {
        // Runs on every change, whether from the user or from code; toInt truncates, so ratio
        // "1/3" at 25 coins gives 8.33, shown as 8.
        smsCount = (ratioNumerator.toFloat() / ratioDenominator * value).toInt()
        coinsToSend = value.toInt()
        getBinding().tvSmsCount.text = getString(R.string.sms_count, smsCount.toString())
    }

    private fun onConfirmClicked(view: View) {
        // coinsToSend is set in setupViews before this button is wired, so once the view is set up
        // this fires whenever a listener is present; the sheet dismisses either way.
        coinsToSend?.let {
            listener?.onCoinsConfirmed(it, smsCount)
        }
        dismiss()
    }

    interface OnCoinsConfirmedListener {
        fun onCoinsConfirmed(coins: Int, smsCount: Int)
    }
}
