/* Stand-in for Tencent's YSDK sign-in and billing service: a wake-up notice, never sent here. */
package com.tencent.ysdk.module.user;

public class WakeupRet {
}
