/*
 * A VDResponse that also carries a public list of SimpleUser entries for previous participants.
 */
package co.alreza.app.model.jsonmodel.response.trip;

import co.alreza.app.model.dao.SimpleUser;
import co.alreza.app.model.jsonmodel.response.VDResponse;

import java.util.List;

public class GetPreviousParticipantResponse extends VDResponse {
  public List<SimpleUser> previousParticipants;
}
