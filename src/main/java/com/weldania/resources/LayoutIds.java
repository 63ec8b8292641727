/*
 * Maps R.layout ids to names used in code; layout ids are what setContentView and LayoutInflater
 * take. Most names turn the underscored file into camel case, such as accountDetail for
 * account_detail. Some keep the file name as it is, such as birth_question. Only the R field on
 * the right decides which layout is used.
 */
package com.weldania.resources;

/**
 * Layout resources; the files are named in lower case with underscores.
 */
public final class LayoutIds
{
	public static final int accountDetail = R.layout.account_detail;
	public static final int activityAbout = R.layout.activity_about;
	public static final int activityAboutFoss = R.layout.activity_about_foss;
	public static final int activityAcceptReward = R.layout.activity_accept_reward;
	public static final int activityAccount = R.layout.activity_account;
	public static final int activityRatingGraph = R.layout.activity_rating_graph;
	public static final int activityRecentOpponents = R.layout.activity_recent_opponents;
	public static final int activityStore = R.layout.activity_store;
	public static final int activityUtility = R.layout.activity_utility;
	public static final int activityWelcome = R.layout.activity_welcome;
	public static final int addFriend = R.layout.add_friend;
	public static final int analyzeGame = R.layout.analyze_game;
	/**
	 * birth_question, change_password, change_user_name and create_account keep their underscores
	 * while their neighbours are camel case. Callers must use these exact spellings.
	 */
	public static final int birth_question = R.layout.birth_question;
	public static final int change_password = R.layout.change_password;
	public static final int change_user_name = R.layout.change_user_name;
	public static final int chat = R.layout.chat;
	public static final int consent = R.layout.consent;
	public static final int countrySpinnerEntry = R.layout.country_spinner_entry;
	public static final int create_account = R.layout.create_account;
	public static final int dashboard = R.layout.dashboard;
	public static final int disclaimer = R.layout.disclaimer;
	/**
	 * The two steps are named in different styles, email_pgn_step1 and emailPgnStep2, so a search
	 * for one form will not find the other.
	 */
	public static final int email_pgn_step1 = R.layout.email_pgn_step1;
	public static final int emailPgnStep2 = R.layout.email_pgn_step2;
	public static final int favoriteList = R.layout.favorite_list;
	public static final int forgotUsername = R.layout.forgot_username;
	public static final int friendList = R.layout.friend_list;
	/**
	 * Entries ending in Row are layouts of their own, separate from the list layouts beside them,
	 * for example friendListRow next to friendList. Each has its own id.
	 */
	public static final int friendListRow = R.layout.friend_list_row;
	public static final int game = R.layout.game;
	public static final int gameBoardSetup = R.layout.game_board_setup;
	public static final int gameComplete = R.layout.game_complete;
	public static final int gameHistory = R.layout.game_history;
	public static final int gameInfo = R.layout.game_info;
	public static final int gameListHeader = R.layout.game_list_header;
	public static final int gameListRow = R.layout.game_list_row;
	public static final int games = R.layout.games;
	public static final int gamesAgainst = R.layout.games_against;
	public static final int guestLogin = R.layout.guest_login;
	public static final int help = R.layout.help;
	public static final int ignoredList = R.layout.ignored_list;
	/**
	 * The name is ignoreListRow, following the file ignore_list_row, while the list above is
	 * ignoredList from ignored_list.
	 */
	public static final int ignoreListRow = R.layout.ignore_list_row;
	public static final int invite = R.layout.invite;
	public static final int inviteListRow = R.layout.invite_list_row;
	public static final int inviteNearMe = R.layout.invite_near_me;
	public static final int inviteOptions = R.layout.invite_options;
	public static final int leaderBoard = R.layout.leader_board;
	public static final int leaderBoardSelection = R.layout.leader_board_selection;
	/**
	 * loading_view, move_history_board and move_list are further entries that keep the file's
	 * underscored form.
	 */
	public static final int loading_view = R.layout.loading_view;
	public static final int login = R.layout.login;
	public static final int move_history_board = R.layout.move_history_board;
	public static final int move_list = R.layout.move_list;
	public static final int moveHistoryRow = R.layout.move_history_row;
	public static final int moveTimeSpinnerEntry = R.layout.move_time_spinner_entry;
	public static final int news = R.layout.news;
	public static final int note = R.layout.note;
	public static final int opponent = R.layout.opponent;
	/**
	 * otherCommentRow, ownCommentRow and systemCommentRow are three separate row layouts, so each
	 * can be changed without touching the others.
	 */
	public static final int otherCommentRow = R.layout.other_comment_row;
	public static final int ownCommentRow = R.layout.own_comment_row;
	public static final int password_reset = R.layout.password_reset;
	public static final int placeholderRow = R.layout.placeholder_row;
	public static final int systemCommentRow = R.layout.system_comment_row;
	public static final int welcomePageOne = R.layout.welcome_page_one;
	public static final int welcomePageTwo = R.layout.welcome_page_two;
}
