/*
 * Implements a Firebase ComponentFactory whose create call forwards the container to one of
 * several static registrar factory methods. The method it calls is fixed by the index given at
 * construction.
 */
package app.registrar;

import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

public final class ComponentFactoryRouter implements ComponentFactory {

    /**
     * Fixed at construction and never changed; values 0 to 8 each pick one specific factory call
     * in create.
     */
    public final int index;

    public ComponentFactoryRouter(int index) {
        this.index = index;
    }

    @Override
    public final Object create(ComponentContainer container) {
        switch (index) {
            case 0:
                return AbtRegistrar.a(container);
            case 1:
                return ExecutorsRegistrar.h(container);
            case 2:
                return ExecutorsRegistrar.a(container);
            case 3:
                return ExecutorsRegistrar.f(container);
            case 4:
                return ExecutorsRegistrar.e(container);
            case 5:
                return TransportRegistrar.b(container);
            case 6:
                return TransportRegistrar.c(container);
            case 7:
                return TransportRegistrar.a(container);
            case 8:
                return FirebaseInstallationsRegistrar.a(container);
            // Any index outside 0 to 8, negatives included, lands here, so for example both 9 and
            // -1 use the user-agent publisher factory.
            default:
                return DefaultUserAgentPublisher.a(container);
        }
    }
}
