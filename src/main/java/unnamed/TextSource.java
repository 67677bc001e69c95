/*
 * Gives a name, a current token and the token at a given position.
 */
package unnamed;

interface TextSource {

    String getName();

    String getToken();

    String getTokenAt(int pos);
}
