/* Stand-in for Tencent's YSDK sign-in and billing service: a friends notice, never sent here. */
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
