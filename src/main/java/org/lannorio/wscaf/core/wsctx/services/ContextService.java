package org.lannorio.wscaf.core.wsctx.services;

import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.lannorio.wscaf.core.wsctx.exceptions.InvalidContext;
import org.lannorio.wscaf.core.wsctx.exceptions.InvalidContextStructure;
import org.lannorio.wscaf.core.wsctx.exceptions.InvalidProtocol;
import org.lannorio.wscaf.core.wsctx.exceptions.InvalidState;
import org.lannorio.wscaf.core.wsctx.exceptions.NoContext;
import org.lannorio.wscaf.core.wsctx.exceptions.NoPermission;
import org.lannorio.wscaf.core.wsctx.exceptions.ParentActivityCompleted;
import org.lannorio.wscaf.core.wsctx.exceptions.TimeoutNotSupported;
import org.lannorio.wscaf.core.wsctx.types.Context;
import org.lannorio.wscaf.core.wsctx.types.ContextIdentifier;
import org.lannorio.wscaf.core.wsctx.types.ContextType;
import org.lannorio.wscaf.core.wsctx.types.ContextWrapper;
import org.lannorio.wscaf.core.wsctx.types.Duration;
import org.lannorio.wscaf.core.wsctx.utils.ActivityIdGenerator;

/**
 * Singleton that creates and completes activities. It shares the single ContextManager, so every
 * context it begins goes into the same registry.
 */
public class ContextService {

    private static ContextService singleton = null;

    private Duration timeout;
    private ActivityIdGenerator idGenerator = null;
    private ContextManager contextManager = null;

    private ContextService() {
        this.timeout = new Duration();
        this.idGenerator = ActivityIdGenerator.getInstance();
        this.contextManager = ContextManager.getInstance();
    }

    /**
     * This method allows to create and return a Context Service instance.
     *
     * @return        ContextService instance
     */
     public synchronized static ContextService getInstance() {
        if (singleton == null) {
            singleton = new ContextService();
        }
        return singleton;
    }

    /**
     * This method allows to construct and initialise a root Activity and
     * associate the requested type of coordination with it.
     *
     * @param expiresAt - DateTime where the activity will be ended.
     * @param id        - the specified context's type identifier
     * @param type      - the specified context's type. If it is not suported then a
     *                    InvalidProtocol exception will be raised
     * @return          the new activity (context) created
     *
     */
    public Context begin(Calendar expiresAt, String id, ContextType type)
            throws InvalidState, InvalidContext, InvalidContextStructure,
                   TimeoutNotSupported, ParentActivityCompleted, NoPermission, InvalidProtocol {
        return begin(expiresAt, id, null, type);
    }

    /**
     * This method allows to construct and initialise an Activity and associate
     * the requested type of coordination with it. If a parent Activity is
     * specified then the newly-created Activity will be a child of that
     * Activity; otherwise it will be a root Activity.
     *
     * @param expiresAt - DateTime where the activity will be ended.
     * @param parent    - the parent activity. If it is null then a root activity
     *                    will be created.
     * @param id        - the specified context's type identifier
     * @param type      - the specified context's type. If it is not suported then a
     *                    InvalidProtocol exception will be raised
     * @return          the new activity (context) created
     *
     */
    public Context begin(Calendar expiresAt, String id,
                         ContextIdentifier parent, ContextType type)
            throws InvalidState, InvalidContext, InvalidContextStructure,
                   TimeoutNotSupported, ParentActivityCompleted, NoPermission, InvalidProtocol {
        // The type is checked first, so an unsupported protocol fails before any identifier is
        // generated or any context is registered.
        boolean noParent = false;
        boolean defaultExpiresAt = false;

        // Check activity type is supported
        if (type == null || !type.isSupported())
            throw new InvalidProtocol("Protocol type not supported: " + type);

        // Check that the specified expiry time fits with this coordinator suppor for time-based expiry schemes
        defaultExpiresAt = this.checkCalendar(expiresAt);

        // A missing parent identifier makes this a root activity
        try {
            // Only a null parent raises NoContext and yields a root activity. A parent that is
            // unknown, completed or timed out raises InvalidContext, which propagates and aborts
            // begin.
            this.contextManager.getContext(parent);
        } catch(NoContext e) {
            noParent = true;
        }

      Context context = null;
      // Creates a new context identifier
      ContextIdentifier contextId = this.idGenerator.
              newActivityId().toContextIdentifier();
      // Check the existence of a parent activity and then set this activity as a
      // new root activity or as a child.
      if (noParent) {
        System.out.println("[ContextService] -------------- BEGIN CONTEXT (ROOT) -------------");
        System.out.println("[ContextService] 1) Creating basic context...");
        if (defaultExpiresAt)
          // Creates a new context
          context = new Context(contextId, null, this.getDefaultExpiry(), id, type);
        else
          // Creates a new context
          context = new Context(contextId, null, expiresAt, id, type);

        System.out.println("[ContextService] 2) Adding context to the context manager...");
        // Adds the context into the context manager.
        contextManager.addContext(context);
      } else {
        System.out.println("[ContextService] ------------ BEGIN CONTEXT (CHILD) ----------");
        System.out.println("[ContextService] 1) Creating basic context...");
        if (defaultExpiresAt)
          // Creates a new context
          context = new Context(contextId, parent, this.getDefaultExpiry(), id, type);
        else
          // Creates a new context
          context = new Context(contextId, parent, expiresAt, id, type);

        System.out.println("[ContextService] 2) Adding context to the context manager...");
        //Adds the context into the context manager
        contextManager.addContext(context);
      }
      System.out.println("[ContextService] ----------------- END BEGIN CONTEXT -----------------");
      // Returns the new context
      return context;
    }

    /**
     * This function allows to finish an activity (ending its coordination) to
     * proceed at the completion status level.
     *
     * @param context - identifier of the activity to finish.
     * @param status  - the completion status to set on the activity.
     * @return        the context's activity informed with the specified status
     */
    public Context complete(ContextIdentifier context, String status)
            throws AxisFault {
        // Get the specified context
        ContextWrapper localContext = this.contextManager.getContext(context);

        // getContext has already rejected null, unknown, completed and timed-out contexts before
        // the status is applied.
        localContext.complete(status);

        return localContext.getContext();
    }

    /**
     * This function allows to get the status of specified activity.
     *
     * @return - the activity's status
     */
    public QName getStatus(ContextIdentifier context) throws InvalidState,
            InvalidContext, NoPermission, NoContext {
      return this.contextManager.getContextStatus(context).getState();
    }

    /**
     * This function allows to assign the default timeout used to compute the
     * expiry time of new activities. A zero duration clears the timeout.
     *
     * @return - the timeout assigned, or null if it was cleared.
     */
    public Duration setTimeout(Duration timeout) throws
            InvalidState, InvalidContext, TimeoutNotSupported, NoPermission {
        // Both a zero duration and a null argument leave the timeout null and return null. Any
        // other duration is stored and returned.
        Duration result = null;
        if (this.checkDuration(timeout))
            this.timeout = null;
        else {
          this.timeout = timeout;
          result = timeout;
        }

        return result;
    }

    /**
     * This function allows to recover the default timeout used to compute the
     * expiry time of new activities.
     *
     * @return - Duration specifying the activity's expiry time, or null if cleared.
     */
    public Duration getTimeout() throws InvalidState, InvalidContext,
            NoPermission {
        return this.timeout;
    }

    /**
     * This method allows to check the time specified for an absolute expiry
     * scheme is not previous to the current time.
     *
     * @param time - calendar specified
     * @return     true if it represents a non expiry time or false if it has
     *             a specific time
     */
    private boolean checkCalendar(Calendar time) throws TimeoutNotSupported {
        // A past time throws TimeoutNotSupported carrying its millisecond value cast to int. Any
        // future time is accepted as given.
        boolean defaultTimeout = false;

        if (time != null) {
          Calendar now = Calendar.getInstance();
            if (time.getTime().getTime() == 0)
                defaultTimeout = true;
            else if (time.before(now))
                throw new TimeoutNotSupported("Date especified is previous to current time", (int)time.getTimeInMillis());
        }

        return defaultTimeout;
    }

    /**
     * This method allows to check whether the duration specified for a relative
     * expiry scheme is zero.
     * @param time - duration specified
     * @return     true if the duration is zero or false otherwise
     */
    private boolean checkDuration(Duration time) throws TimeoutNotSupported {
        // A null duration is not treated as zero here.
        boolean defaultTimeout = false;

        if (time != null && time.isZero())
            defaultTimeout = true;

        return defaultTimeout;
    }

    /**
     * This method allows to get the default expiry calendar until the class
     * default timeout.
     *
     * @return - default expiry calendar, or null (no expiry) when the timeout was cleared
     */
    private Calendar getDefaultExpiry(){
        if (this.timeout == null)
            return null;
        // Fields are added from the smallest unit to the largest, and the order changes the
        // result. For example, Jan 30 plus 1 month and 1 day gives Jan 31 and then Feb 28 in a
        // non-leap year. Adding the month first would give Mar 1.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MILLISECOND, this.timeout.getMilliseconds());
        now.add(Calendar.SECOND, this.timeout.getSeconds());
        now.add(Calendar.MINUTE, this.timeout.getMinutes());
        now.add(Calendar.HOUR, this.timeout.getHours());
        now.add(Calendar.DAY_OF_MONTH, this.timeout.getDays());
        now.add(Calendar.MONTH, this.timeout.getMonths());
        now.add(Calendar.YEAR, this.timeout.getYears());

        return now;
    }
}
