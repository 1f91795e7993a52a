/*
 * Abstract type with one static method, declared to take an InvitationRequest and return an
 * InvitationFactory.
 */
package app.invitation;

import w4.InvitationRequest;

public abstract class InvitationFactory {

    public static InvitationFactory getInvitation(final InvitationRequest request) {
        throw null;
    }
}
