/*
 * Three scope constants: Global, Country and Region.
 */
package com.weldania.chesstime.activity;

enum ScopeLevel {
	Global,
	Country,
	Region
}
