package com.kakao.system.android.common;

/**
 * Values compared with the kakaoStatus that response handlers receive. Most failures are negative,
 * while 0 and 10 mean success.
 */
public class KakaoErrorCode {
	// kakao error code
	public static final int SUCCESS = 0; // 성공
	public static final int SUCCESS_NOT_VERIFIED = 10;
	public static final int ERROR = -500;// 에러
	public static final int NOT_FOUND = -10;
	public static final int DEACTIVATED_USER = -11;
	public static final int INVALID_REQUEST = -12;
	public static final int UNREGISTERD_USER = -13;
	public static final int UNSUPPORTED_DEVICE = -14;
	public static final int CHAT_NOT_FOUND = -15;
	public static final int MESSAGE_BLOCK_USER = -16; // 송신자가 수신자의 메시지를 차단한 경우
	public static final int INVITE_MESSAGE_BLOCKED = -17; // 초대를 요청한 그룹/개인채팅방 설정이 닫혀 있는 경우
	public static final int INSUFFICIENT_PERMISSION = -100;
	public static final int INVALID_PUSH_TOKEN = -200;
	public static final int EXCEED_CHAT_LIMIT = -30; // 그룹 채팅방의 정원을 초과할 경우
	public static final int EXCEED_INVITE_CHAT_LIMIT = -31; // 초대 하려는 채팅방의 일일 입장 가능한 회수를 초과했습니다. (Daily user limit for invitechat has been exceeded)
	public static final int EXCEED_CHAT_LIMIT_PER_DAY = -32; // 그룹/개인채팅방의 하루 입장 제한 회수에 초과한 경우
	/**
	 * Handlers check this code to treat an invalid grant apart from other failures.
	 */
	public static final int KAServerErrorInvaildGrant = -400;
	public static final int KAServerErrorNotAuthorized = -1000; //토큰이 없습니다.	
	public static final int LOWER_AGE_LIMIT =-451; //가입 나이 제한에 미달 된 경우
	public static final int NOT_SUPPORTED_IN_GUEST_MODE =8;
	public static final int UNDER_MAINTENANCE =-9798;
}
