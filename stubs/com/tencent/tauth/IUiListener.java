/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (no registry serves it): hears how
 * a QQ sign-in, user-info request or share ended.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
