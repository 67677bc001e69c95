/*
 * Declares a fixed set of route names as enum constants, from JobForm to OpenJobsSetting.
 */
package com.norvitix.snap.ui.activity.jobs.rn

enum class MpSdkRouteName {
    JobForm,
    JobLanding,
    JobDetail,
    JobSr1,
    MyJob,
    PoiJobSr1,
    JobApplicationHistory,
    MyApplication,
    SettingNotification,
    MyJobProfile,
    OpenJobsSetting
}
