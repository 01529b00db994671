// Stands in for RongCloud's IM library client RongIMClient, an outside chat service that is not
// rebuilt here. Only the connect callback type is used.
package io.rong.imlib;

public class RongIMClient {

	public static abstract class ConnectCallback {

		public enum ErrorCode {
			TOKEN_INCORRECT
		}

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}
}
