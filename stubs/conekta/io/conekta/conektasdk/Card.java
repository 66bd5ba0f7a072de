// Stand-in for the Conekta Android SDK's card (billing service stand-in). See README.md.
package io.conekta.conektasdk;

public class Card {

    final String name, number, cvc, expMonth, expYear;

    public Card(String name, String number, String cvc, String expMonth, String expYear) {
        this.name = name;
        this.number = number;
        this.cvc = cvc;
        this.expMonth = expMonth;
        this.expYear = expYear;
    }
}
