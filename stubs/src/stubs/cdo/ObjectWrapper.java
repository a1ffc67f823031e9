/*
 * Stand-in: makes plain EMF objects of the user's metamodels answer as CDO objects in the CDO client
 * stand-in.
 */
package stubs.cdo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.cdo.common.lock.CDOLockState;
import org.eclipse.emf.cdo.common.revision.CDORevision;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;

/** A proxy handler that answers the cdo* methods for a model object and passes the rest to it. */
public final class ObjectWrapper implements InvocationHandler {

	/** The revision of every object held in a transaction (no permissions yet). */
	static final CDORevision WRITABLE = () -> true;

	/** The lock state of every object (no locks yet). */
	static final CDOLockState UNLOCKED = () -> null;

	private final EObject target;

	private ObjectWrapper(EObject target) {
		this.target = target;
	}

	/** Returns the object itself when it is a CDO object, else a wrapper; null for null. */
	public static CDOObject wrap(EObject object) {
		if (object == null || object instanceof CDOObject) {
			return (CDOObject) object;
		}
		Class<?>[] types = object instanceof InternalEObject ? new Class<?>[] { CDOObject.class, InternalEObject.class }
				: new Class<?>[] { CDOObject.class };
		return (CDOObject) Proxy.newProxyInstance(ObjectWrapper.class.getClassLoader(), types, new ObjectWrapper(object));
	}

	/** Returns the model object behind a wrapper, or the object itself. */
	public static EObject unwrap(EObject object) {
		if (object != null && Proxy.isProxyClass(object.getClass())
				&& Proxy.getInvocationHandler(object) instanceof ObjectWrapper) {
			return ((ObjectWrapper) Proxy.getInvocationHandler(object)).target;
		}
		return object;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		switch (method.getName()) {
		case "cdoID": //$NON-NLS-1$
		case "cdoView": //$NON-NLS-1$
		case "cdoState": //$NON-NLS-1$
		case "cdoRevision": //$NON-NLS-1$
		case "cdoLockState": //$NON-NLS-1$
			return answer(target, method.getName());
		case "equals": //$NON-NLS-1$
			return args[0] instanceof EObject && unwrap((EObject) args[0]) == target;
		case "hashCode": //$NON-NLS-1$
			return target.hashCode();
		default:
			try {
				return method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	/**
	 * Answers a CDO question (the name of a {@link CDOObject} method) for a model object, from the
	 * repository resource that holds it: for the wrappers, and for the CDO-native objects of the Sirius
	 * stand-in's model.
	 */
	public static Object answer(EObject target, String question) {
		RepositoryResource resource = target.eResource() instanceof RepositoryResource ? (RepositoryResource) target.eResource() : null;
		String id = resource == null ? null : resource.getID(target);
		switch (question) {
		case "cdoID": //$NON-NLS-1$
			return id == null ? null : new ObjectID(id);
		case "cdoView": //$NON-NLS-1$
			return resource == null ? null : resource.cdoView();
		case "cdoState": //$NON-NLS-1$
			return resource == null ? CDOState.TRANSIENT : resource.stateOf(target, id);
		case "cdoRevision": //$NON-NLS-1$
			return resource == null ? null : WRITABLE;
		default:
			return resource == null || id == null ? UNLOCKED : resource.lockState(resource.path + '#' + id);
		}
	}
}
