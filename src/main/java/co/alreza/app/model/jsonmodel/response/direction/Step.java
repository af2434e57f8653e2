/*
 * Read-only holder for one route step: a polyline whose only content is a points string, reached
 * through getters.
 */
package co.alreza.app.model.jsonmodel.response.direction;

public class Step {

        public PolylineBean getPolyline() {
            return polyline;
        }

        private PolylineBean polyline;

        public class PolylineBean {

            private String points;

            public String getPoints() {
                return points;
            }
        }
    }
