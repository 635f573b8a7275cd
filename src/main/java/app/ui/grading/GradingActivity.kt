package app.ui.grading

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import co.classplus.app.R
import co.classplus.app.data.model.gradingSetting.GradingSetting
import co.classplus.app.ui.base.BaseActivity
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import io.reactivex.disposables.CompositeDisposable

/** Shows the organization's grading settings as JSON to edit, and saves the edited JSON. */
class GradingActivity : BaseActivity(), GradingView {
    private lateinit var presenter: GradingPresenterImpl<GradingView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grading)
        presenter = GradingPresenterImpl(dataManager, schedulerProvider, CompositeDisposable())
        presenter.onAttach(this)
        findViewById<Button>(R.id.btn_save_grades).setOnClickListener {
            // An empty box or a slip in the JSON is shown, and nothing is sent.
            val grades = try {
                JsonParser.parseString(findViewById<EditText>(R.id.et_grades).text.toString())
            } catch (e: JsonParseException) {
                null
            }
            if (grades?.isJsonObject == true) presenter.updateGrades(grades.asJsonObject)
            else showError(getString(R.string.grades_not_json))
        }
        presenter.fetchGrades()
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onGradesFetched(gradingSetting: GradingSetting) {
        findViewById<EditText>(R.id.et_grades).setText(Gson().toJson(gradingSetting))
    }

    override fun onGradesUpdated() {
        showToast(R.string.grades_updated)
        presenter.fetchGrades()
    }
}
