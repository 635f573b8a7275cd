/*
 * Types the onboarding card's answer as CardResponseModel<CardDataModel>, with no fields of its
 * own.
 */
package co.classplus.app.data.model.wellenia.onboarding

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class OnboardingProcessModel : CardResponseModel<CardDataModel>()
