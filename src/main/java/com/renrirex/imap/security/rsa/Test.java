/*
 * Runs a one-off round trip. It builds a public and a private key from fixed decimal strings and
 * prints both keys as Base64 and as hex. It then encrypts a string's bytes with the public key,
 * decrypts them with the private key through RSA and prints the result. Any failure is caught and
 * printed rather than rethrown.
 */
package com.renrirex.imap.security.rsa;

import java.security.PrivateKey;
import java.security.PublicKey;

public class Test {

	public static void main(String[] args) {
        test(1024);

	}
	
    private static void test(int keySize) {
        try {

            // The no-argument RsaKey holds no keys of its own. Here it is used for its generate
            // and format methods, and their results are kept in locals.
            RsaKey key = new RsaKey();
            PublicKey  publicKey = key.generatePublicKey("10103166745709600780215616551837697832816413714471062522342538060943596036859967333870827790358555455232243383580565187280643159050869924436081447583051139",
            		"65537");
            
            PrivateKey privateKey = key.generatePrivateKey("10103166745709600780215616551837697832816413714471062522342538060943596036859967333870827790358555455232243383580565187280643159050869924436081447583051139",
            		"367979294475011322800474185715497882523349856362702385535371444397399388741997039894583483410120364529325888461124714276674612930833020362278754665756193");
            
            //输出为base64字符串
            String keyString = key.getKeyString(publicKey);
            System.out.println("public:\n" + keyString);
            
            //输出为hex字符串
            keyString = key.getKeyHexString(publicKey);
            System.out.println("public:\n" + keyString);
            
            
            keyString = key.getKeyString(privateKey);
            System.out.println("private:\n" + keyString);
            
            
            keyString = key.getKeyHexString(privateKey);
            System.out.println("private:\n" + keyString);
                     
            //测试加密解密
            String plainText = "\ufffd\ufffd\ufffd\u01f6\ufffd\ufffd\u073a\u00e3\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd@sina.com";
            

            // getBytes() and new String(ret) both use the platform default charset, so the printed
            // text matches the input when the same charset encodes and decodes it.
            byte[] input = plainText.getBytes();
            
            // This RSA has no RsaKey, so the overloads that take a key must be used; encode(input)
            // alone would return null.
            RSA rsa = new RSA();
            

            byte[] cipherText = rsa.encode(input, publicKey);
            byte[] ret = rsa.decode(cipherText,privateKey);
            String decryptedText = new String(ret);
    		System.out.println(decryptedText);

            
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
