package app.event

import com.bribeza.bean.FreeTrialInfo

/** EventBus event: the team's free-trial info arrived. */
class FreeTrialEvent(val info: FreeTrialInfo?)
