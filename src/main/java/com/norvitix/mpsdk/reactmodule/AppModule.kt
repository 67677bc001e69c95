/*
 * Enumerates app modules, each tied to a distinct integer code, numbered 0 through 12 in
 * declaration order.
 */
package com.norvitix.mpsdk.reactmodule

enum class AppModule(val code: Int) {
  AccountSetting(0),
  MemberLogin(1),
  PoiList(2),
  SMSVerification(3),
  WebPage(4),
  PdfViewer(5),
  Notification(6),
  OpenPush(7),
  MemberLogout(8),
  SettingLanguage(9),
  OTP(10),
  Connect(11),
  Register(12)
}
