/*
 * Declares the callbacks a Weibo engine reports to: authorization succeeded (with its session
 * object), was refused, was cancelled or failed, plus share readiness and share success or
 * failure.
 */
package com.drareno.weibo;

/**
 * Only the listener of the Weibo engine is kept. The engine itself (Weibo sign-in and sharing)
 * is a service that is not rebuilt here, so nothing calls these methods.
 */
public class AppsWeiboEngine {

	public interface AppsWeiboEngineListener {
		public void oauthDidAuthorizeSuccess(Object weibo);

		public void oauthDidNotAuthorize();

		public void oauthDidAuthorizeCancel();

		public void oauthDidAuthorizeError(Object err);

		public void uCanShareHere();

		public void uShareSuccess();

		public void uShareFail();
	}
}
