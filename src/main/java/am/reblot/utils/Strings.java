/*
 * Holds every user-facing text as an array indexed by language id, matching Constants: 0 is
 * LANG_HY (Armenian), 1 is LANG_RU (Russian) and 2 is LANG_EN (English). Screens read an entry
 * with game.getLangId(); for example, Strings.EXIT[game.getLangId()] gives "Выход" when the id is
 * 1.
 */
package am.reblot.utils;

/**
 * Each array needs exactly three entries in language order. A shorter array, or a new language id
 * without a matching entry in every array, makes the lookup throw ArrayIndexOutOfBoundsException.
 */
public class Strings {
    public static final String[] XOSEL = {"Խոսել", "Ход", "Bid"};
    public static final String[] QUANSH = {"Քուանշ", "Контра", "Contra"};
    /**
     * LAVEM[0] is the text JsonTest sends as the xosq value in receiveXosq.
     */
    public static final String[] LAVEM = {"Լավ եմ", "Пасс", "Pass"};
    public static final String[] SUR = {"Սուր", "Реконтра", "Recontra"};
    public static final String[] MENQ = {"Մենք", "Мы", "We"};
    public static final String[] DUQ = {"Դուք", "Вы", "You"};
    public static final String[] TARAC = {"Տարած", "Взятки", "Tricks"};
    public static final String[] MINCHEV = {"Մինչև", "До", "To:"};
    public static final String[] SCORE = {"Հաշիվ", "Счет", "Score"};
    public static final String[] PLAYERS = {"Խաղացողներ", "Игроки", "Players"};
    public static final String[] STATUS = {"Ստատուս", "Статус", "Status"};
    public static final String[] WINNING = {"Հաղթանակ", "Победа", "Winning"};
    public static final String[] LOSING = {"Պարտություն", "Проигрыш", "Losing"};
    public static final String[] WAITING_PLAYERS = {"Սպասենք մյուս խաղացողներին", "Ждем остальных игроков", "Waiting other players"};
    /**
     * The \n splits each message over two lines in the order heading, then result.
     */
    public static final String[] GAME_END_WIN = {"Խաղն ավարտվեց\nՄենք հաղթեցինք հետևյալ հաշվով՝", "Игра закончилась\nМы выиграли со счетом", "Game end\nWe won with a score of"};
    public static final String[] GAME_END_LOSE = {"Խաղն ավարտվեց\nՄենք պարտվեցինք հետևյալ հաշվով՝", "Игра закончилась\nМы проиграли со счетом", "Game end\nWe lose with a score of"};
    public static final String[] GO_OUT = {"Դուրս գալ", "Выйти", "Go out"};
    /**
     * Ends in an ellipsis, unlike the bare word JsonTest puts in its setScore messages.
     */
    public static final String[] TERZ = {"Թերզ...", "Терц...", "Terce..."};
    public static final String[] WINS = {"Հաղթանակեր՝", "Победы:", "Wins:"};
    public static final String[] LOSES = {"Պարտություններ՝", "Проигрыши:", "Loses:"};
    public static final String[] EXITS = {"Ելքեր՝", "Выходы:", "Exists:"};
    public static final String[] RATING = {"Ռեյտինգ՝", "Рейтинг:", "Rating:"};
    public static final String[] WIN_RATE = {"Հաղթ. տոկոս`", "Процент побед:", "Win Rate:"};
    public static final String[] CLOSE = {"Փակել", "Закрыть", "Close"};
    public static final String[] EXIT = {"Ելք", "Выход", "Exit"};
    public static final String[] ONLINE = {"Օնլայն", "Онлайн", "Online"};
    public static final String[] CREATE_ROOM = {"Ստեղծել սեղան", "Создать стол", "Create room"};
    public static final String[] PLAY = {"Խաղալ", "Играть", "Play"};
    public static final String[] ZBAXVAC = {"Զբաղված", "Занят", "Busy"};
    public static final String[] SKSVAC = {"Սկսված", "Началась", "Started"};
    public static final String[] REGISTER = {"Գրանցվել", "Регистрация", "Register"};
    public static final String[] CONNECT = {"Միանալ", "Подключится", "Connect"};
    public static final String[] NETWORK_ERROR = {"Կապի խնդիր", "Проблемы со связью", "Network error"};
    public static final String[] WARNING = {"Ուշադրություն", "Внимание", "Warning"};
    public static final String[] WARN_TXT = {"Սպասեք խաղի ավարտին", "Ждите до конца игры", "Waiting the game end"};
    /**
     * Indexed first by language id, then by 0 for the text before the seconds count and 1 for the
     * text after. For example, row 1 gives "Игра начнется через " + 5 + " секунд".
     */
    public static final String[][] START_AFTER_SEC = {
            {"Խաղը կսկսվի ", " վայրկյանից"},
            {"Игра начнется через ", " секунд"},
            {"\u0422he game will start in ", " seconds"}
    };
    public static final String[] RATE_GAME = {"Գնահատեք խաղը", "Оцените игру", "Rate the game"};
}
