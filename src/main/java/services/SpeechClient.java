/*
 * Builds a /speak query from the language and the URL-encoded text and returns
 * TranslationClient.get()'s bytes, or null on any failure.
 */
package services;

/** Asks the same service as TranslationClient for spoken text. */
public class SpeechClient {
    /** The text spoken in the language as WAV audio, or null when it can't be had. */
    public static byte[] synthesize(String lang, String text) {
        return TranslationClient.get("/speak?tl=" + lang + "&q=" + TranslationClient.encode(text));
    }
}
