/*
 * Stand-in for the QQ open SDK's com.tencent.connect.auth.QQToken (no registry serves it): the
 * app's QQ token handed to UserInfo and QQShare.
 */
package com.tencent.connect.auth;

public class QQToken {
}
