/* Stand-in for the Nutaku SDK, which no registry serves (see README.md): only what the app and its tests call. */
package com.nutaku.game.sdk.osapi.people;

import com.nutaku.game.sdk.osapi.model.NutakuPerson;

import java.util.Collections;
import java.util.List;

public class NutakuPeopleResponse {

    private final List<NutakuPerson> persons;

    /** Successful with the signed-in player; unsuccessful when there is none. */
    public NutakuPeopleResponse(NutakuPerson player) {
        persons = player == null ? Collections.emptyList() : Collections.singletonList(player);
    }

    public boolean isSuccess() {
        return !persons.isEmpty();
    }

    public List<NutakuPerson> getPersons() {
        return persons;
    }
}
