/*
 * Two account categories, ALL and PREMIUM.
 */
package com.weldania.chesstime.activity;

enum AccountType {
	ALL, PREMIUM
}
