package app.ui.orgsetup

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.client.core.ui.base.BaseErrorHandler
import app.client.core.ui.base.Resource
import co.classplus.app.R
import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import co.classplus.app.ui.base.BaseActivity
import io.reactivex.disposables.CompositeDisposable

/** Sets up the organization: shows its details, the user's details and the settings for an org code. */
class OrgSetupActivity : BaseActivity() {
    private lateinit var viewModel: OrgViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_org_setup)
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The handler lives as long as the model, so it holds no Activity; each one sets itself as its screen.
                lateinit var model: OrgViewModel
                val errorHandler = BaseErrorHandler { model.fetchOrgDetails() }
                model = OrgViewModel(dataManager, CompositeDisposable(), schedulerProvider, errorHandler, application)
                errorHandler.helper = model
                return model as T
            }
        }).get(OrgViewModel::class.java)
        viewModel.screen = this

        show(R.id.tv_logged_in, getString(if (viewModel.isLoggedIn()) R.string.logged_in else R.string.not_logged_in))
        viewModel.getOrgDetailsLiveData().observe(this) { showOrgDetails(it) }
        viewModel.getUserDetailsLiveData().observe(this) {
            show(R.id.tv_user_details, if (it.status == Resource.Status.SUCCESS) it.data else it.throwable?.message)
        }
        viewModel.getOrgSettingsLiveData().observe(this) {
            val settings = it.data
            show(R.id.tv_org_settings, if (settings != null)
                getString(R.string.org_settings, settings.orgName, settings.timeFormat, settings.currency)
            else it.throwable?.message)
        }
        click(R.id.btn_org_settings) { viewModel.fetchOrgSettings(this, DEVICE_TYPE_ANDROID, input(R.id.et_org_code)) }
        viewModel.fetchOrgDetails()
        viewModel.fetchUserDetails()
    }

    override fun onDestroy() {
        viewModel.screen = null
        super.onDestroy()
    }

    private fun showOrgDetails(resource: Resource<OrgDetailsResponse>) {
        when (resource.status) {
            Resource.Status.LOADING -> show(R.id.tv_org_details, getString(R.string.loading))
            Resource.Status.ERROR -> {
                val e = resource.apiError?.exception
                show(R.id.tv_org_details, e?.errorMessage)
                viewModel.onApiError(e, Bundle(), OrgViewModel.API_ORG_DETAILS)
            }
            else -> show(R.id.tv_org_details, resource.data?.data?.let { getString(R.string.org_details, it.name, it.code) })
        }
    }

    companion object {
        const val DEVICE_TYPE_ANDROID = 1
    }
}
