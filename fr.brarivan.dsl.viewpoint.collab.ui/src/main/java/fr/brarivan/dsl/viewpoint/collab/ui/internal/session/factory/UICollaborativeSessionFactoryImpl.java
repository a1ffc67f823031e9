/*
 * Sirius UI session factory that wraps each given Session in a new UICollaborativeSessionImpl on
 * every call.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.session.factory;

import fr.brarivan.dsl.viewpoint.collab.ui.internal.session.UICollaborativeSessionImpl;

import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.sirius.ui.business.api.session.factory.UISessionFactory;

public class UICollaborativeSessionFactoryImpl implements UISessionFactory {

    @Override
    public IEditingSession createUISession(Session session) {
        return new UICollaborativeSessionImpl(session);
    }

}
