/*
 * Stores a password in PrefsStore in reversible form: its bytes are XORed with a fixed key and
 * then Base64-encoded under "pwdenc". loadPassword reads that entry and falls back to a plain
 * "pwd" entry, which it rewrites in encoded form the first time it is read. savePassword only
 * keeps the encoded form if decoding it gives back the same string. The class also builds random
 * guest e-mail addresses.
 */
package com.weldania.chesstime.common;

import android.content.Context;
import android.util.Base64;

import java.util.Random;

public class CryptoUtils
{
    private static Random random = new Random(System.currentTimeMillis());

    public static String generateGuestEmail()
    {
        // Gives a number from 100000 to 199999, so the suffix always has six digits, placed after
        // the current millisecond time.
        int rnd = 100000 + random.nextInt(100000);
        return "chess_player_" + System.currentTimeMillis() + "_" + rnd + "@players.example";
    }

	private static String KEY = "rl}o6Hy'EaI)UuB*qm&)kai=;\"\"%>b";

	public static String loadPassword( PrefsStore props, Context context )
	{
		String pwd = "";
		String pwdEnc = props.getString( context, "pwdenc", "" );

		if (pwdEnc.length() == 0)
		{
			//	upgrade
			pwd = props.getString( context, "pwd", "" );
			if (pwd.length() > 0)
			{
				savePassword(props, context, pwd );	//	convert password to new format
			}
		}
		else
		{
			pwd = decryptPassword(pwdEnc );
		}

		return pwd;
	}

	public static String encryptPassword(String pwd)
    {
		String pwdEnc;
		pwdEnc = new String( Base64.encode( ( xorBytes( pwd.getBytes(), KEY.getBytes() ) ), Base64.DEFAULT) );
		return pwdEnc;
	}

	public static void savePassword( PrefsStore props, Context context, String pwd )
	{
		String pwdEnc = encryptPassword(pwd);

		// Round-trip check. If byte conversion with the default charset does not reproduce the
		// password, the plain value is kept under "pwd" and "pwdenc" is cleared. loadPassword then
		// returns it through its upgrade branch.
		if(decryptPassword(pwdEnc).equals(pwd))
        {
			props.putString( context, "pwdenc", pwdEnc );
			props.putString( context, "pwd", "" );
		}
		else
        {
			props.putString( context, "pwd", pwd );
			props.putString( context, "pwdenc", "" );
		}
	}

	public static byte[] xorBytes( byte[] in, byte[] key )
	{
		byte[] out = new byte[ in.length ];

		for( int i = 0; i < in.length; i++ )
		{
			// The key repeats cyclically: byte i uses key byte i mod key length. The output
			// therefore has the input's length, and applying the same XOR a second time restores
			// the input.
			out[i] = (byte)( in[i] ^ key[ i % key.length ] );
		}

		return out;
	}

	public static String decryptPassword( String in )
	{
		String pwd = new String( xorBytes( base64Decode( in), KEY.getBytes() ) );

		return pwd;
	}

	private static byte[] base64Decode(String data) {
        return Base64.decode( data, Base64.DEFAULT);
   }

}
