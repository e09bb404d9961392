/*
 * Routes /assinante to the collection resource and /assinante/{assinante_id} to the
 * single-subscriber resource, whose constructor reads the id from that template variable.
 */
package br.usp.ime.pictware.web.webservice;

import org.restlet.Application;
import org.restlet.Context;
import org.restlet.Restlet;
import org.restlet.Router;

public class PictWareApplication extends Application {

    public PictWareApplication(Context context) {
        super(context);
    }

    @Override
    public Restlet createRoot() {
        Router router = new Router(getContext());
        router.attach("/assinante", AssinantesResource.class);
        router.attach("/assinante/{assinante_id}",
            AssinanteResource.class);
        return router;
    }

}
