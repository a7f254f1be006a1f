/*
 * Holds fixed UI labels for the promotion screens, with one nested class per label and a Korean,
 * Japanese and English variant in each. Callers choose the variant themselves. EndingPopupView
 * chooses among them by server zone and falls back to the Korean text.
 */
package com.valdaria.weme.cgpromotion.ui;

/**
 * 로컬라이징 지원 전용
 */
final class LocalText {

    /**
     * Label for the ending popup's exit button, which replaces the text set in the layout.
     */
    final class EndingPopupExitString {
        static final String KR_TEXT = "게임종료";
        static final String JP_TEXT = "ゲーム終了";
        static final String US_TEXT = "Quit Game";
    }

    /**
     * Label for the ending popup's other-games button, which is shown only when recommended games
     * exist.
     */
    final class EndingPopupOtherGamesString {
        static final String KR_TEXT = "다른게임 더 보기";
        static final String JP_TEXT = "他のゲームを見る";
        static final String US_TEXT = "More Game";
    }

    final class EndingPopupTitleString {
        static final String KR_TEXT = "위미게임";
        static final String JP_TEXT = "weme\u30B2\u30FC\u30E0";
        static final String US_TEXT = "WeMe Games";
    }

    final class StationEmptyString {
        /**
         * The embedded \n splits each message over two lines when it is shown in a text view.
         */
        static final String KR_TEXT = "새로운 이벤트가 준비 중입니다.\n조금만 기다려 주세요!";
        static final String JP_TEXT = "イベント準備中です。\n少々お待ちください。";
        static final String US_TEXT = "A new event is being prepared.\nThanks for your patience!";
    }

    final class StationHeader {
        static final String KR_TEXT = "위미선물방";
        static final String JP_TEXT = "WEMEプレゼントルーム";
        static final String US_TEXT = "WEME Gift";
    }

    final class StationRewardMessage {
        /**
         * The leading space lets this text be appended directly after other text without a
         * separator.
         */
        static final String KR_TEXT = " [설치 후 로그인]";
        static final String JP_TEXT = " [インストール]";
        static final String US_TEXT = " [installation]";
    }

    final class StationGift {
        static final String KR_TEXT = "선물받기";
        static final String JP_TEXT = "受け取る。";
        static final String US_TEXT = "Receive";
    }

    final class PopupToday {
        static final String KR_TEXT = "오늘 하루 보지 않기";
        static final String JP_TEXT = "今日はこれ以上表示しない。";
        static final String US_TEXT = "Don't show this for today.";
    }

    final class PopupMore {
        static final String KR_TEXT = "상세보기";
        static final String JP_TEXT = "もっと見る";
        static final String US_TEXT = "more";
    }

}
