package org.quarevex;

/**
 * Capitalization mode of text input.
 */
public enum CapitalizationMode {
	/**
	 * No capitalization mode is specified.
	 */
	NotSpecified,

	/**
	 * Title capitalization.
	 */
	Title,

	/**
	 * Each sentence begins with a capital letter.
	 */
	Sentence
}
