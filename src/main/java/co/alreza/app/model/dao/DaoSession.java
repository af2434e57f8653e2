/*
 * Holds one DAO instance per entity type for a single unit of work against the database that
 * DaoMaster opened. The constructor takes the config map DaoMaster built and clones every entry.
 * It gives each clone an identity scope of the requested type, builds a DAO on each clone with
 * this session as owner, and finally registers each DAO under its entity class. Callers then use
 * either the typed getters or the base class's generic entity methods, which look DAOs up by
 * entity class. Because the configs are clones, entity caches live and die with the session and
 * are not shared with other sessions from the same DaoMaster.
 */
package co.alreza.app.model.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master configs. Each carries the table metadata plus the identity
     * scope set up in the constructor, and each is handed to exactly one DAO below.
     */
    private final DaoConfig cadenceDetailDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig summaryDaoConfig;
    private final DaoConfig chartDataDaoConfig;
    private final DaoConfig locationDataDaoConfig;
    private final DaoConfig workoutDaoConfig;
    private final DaoConfig notificationDaoConfig;
    private final DaoConfig photoDaoConfig;
    private final DaoConfig simpleUserDaoConfig;
    private final DaoConfig routeDaoConfig;
    private final DaoConfig savedRouteDaoConfig;
    private final DaoConfig eventDaoConfig;
    private final DaoConfig participantDaoConfig;
    private final DaoConfig eventSummaryDaoConfig;
    private final DaoConfig rawLocationDaoConfig;
    private final DaoConfig rawRideInfoDaoConfig;
    private final DaoConfig eventCommentDaoConfig;
    private final DaoConfig routeCommentDaoConfig;
    private final DaoConfig achievementDaoConfig;
    private final DaoConfig conversationDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig blockedUserDaoConfig;

    /**
     * One DAO per entity table. All are created once in the constructor and, being final, never
     * replaced, so a getter returns the same instance for the life of the session.
     */
    private final CadenceDetailDao cadenceDetailDao;
    private final DeviceDao deviceDao;
    private final SummaryDao summaryDao;
    private final ChartDataDao chartDataDao;
    private final LocationDataDao locationDataDao;
    private final WorkoutDao workoutDao;
    private final NotificationDao notificationDao;
    private final PhotoDao photoDao;
    private final SimpleUserDao simpleUserDao;
    private final RouteDao routeDao;
    private final SavedRouteDao savedRouteDao;
    private final EventDao eventDao;
    private final ParticipantDao participantDao;
    private final EventSummaryDao eventSummaryDao;
    private final RawLocationDao rawLocationDao;
    private final RawRideInfoDao rawRideInfoDao;
    private final EventCommentDao eventCommentDao;
    private final RouteCommentDao routeCommentDao;
    private final AchievementDao achievementDao;
    private final ConversationDao conversationDao;
    private final MessageDao messageDao;
    private final BlockedUserDao blockedUserDao;

    /**
     * type decides caching for every DAO in the session at once, while daoConfigMap is the
     * master's shared map and is only read here.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps the database handle and the entity-to-DAO map that is filled at the
        // end of this constructor.
        super(db);

        // Cloning leaves the master's config untouched, so the next session starts clean. The map
        // must hold every DAO class listed below: a missing key makes get return null and clone
        // throw. For example, a map without BlockedUserDao fails on the last config, before any
        // DAO is created.
        cadenceDetailDaoConfig = daoConfigMap.get(CadenceDetailDao.class).clone();
        // Sets up the entity cache for this DAO: with IdentityScopeType.Session loaded objects are
        // cached by key, while with None nothing is cached and every query builds fresh objects.
        cadenceDetailDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        summaryDaoConfig = daoConfigMap.get(SummaryDao.class).clone();
        summaryDaoConfig.initIdentityScope(type);

        chartDataDaoConfig = daoConfigMap.get(ChartDataDao.class).clone();
        chartDataDaoConfig.initIdentityScope(type);

        locationDataDaoConfig = daoConfigMap.get(LocationDataDao.class).clone();
        locationDataDaoConfig.initIdentityScope(type);

        workoutDaoConfig = daoConfigMap.get(WorkoutDao.class).clone();
        workoutDaoConfig.initIdentityScope(type);

        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).clone();
        notificationDaoConfig.initIdentityScope(type);

        photoDaoConfig = daoConfigMap.get(PhotoDao.class).clone();
        photoDaoConfig.initIdentityScope(type);

        simpleUserDaoConfig = daoConfigMap.get(SimpleUserDao.class).clone();
        simpleUserDaoConfig.initIdentityScope(type);

        routeDaoConfig = daoConfigMap.get(RouteDao.class).clone();
        routeDaoConfig.initIdentityScope(type);

        savedRouteDaoConfig = daoConfigMap.get(SavedRouteDao.class).clone();
        savedRouteDaoConfig.initIdentityScope(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        participantDaoConfig = daoConfigMap.get(ParticipantDao.class).clone();
        participantDaoConfig.initIdentityScope(type);

        eventSummaryDaoConfig = daoConfigMap.get(EventSummaryDao.class).clone();
        eventSummaryDaoConfig.initIdentityScope(type);

        rawLocationDaoConfig = daoConfigMap.get(RawLocationDao.class).clone();
        rawLocationDaoConfig.initIdentityScope(type);

        rawRideInfoDaoConfig = daoConfigMap.get(RawRideInfoDao.class).clone();
        rawRideInfoDaoConfig.initIdentityScope(type);

        eventCommentDaoConfig = daoConfigMap.get(EventCommentDao.class).clone();
        eventCommentDaoConfig.initIdentityScope(type);

        routeCommentDaoConfig = daoConfigMap.get(RouteCommentDao.class).clone();
        routeCommentDaoConfig.initIdentityScope(type);

        achievementDaoConfig = daoConfigMap.get(AchievementDao.class).clone();
        achievementDaoConfig.initIdentityScope(type);

        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        blockedUserDaoConfig = daoConfigMap.get(BlockedUserDao.class).clone();
        // Last config. A new entity needs a matching clone-and-scope pair here, plus a DAO field,
        // a construction line and a registerDao line.
        blockedUserDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs exist, since each DAO takes its prepared config,
        // and each gets this session as its owner.
        cadenceDetailDao = new CadenceDetailDao(cadenceDetailDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        summaryDao = new SummaryDao(summaryDaoConfig, this);
        chartDataDao = new ChartDataDao(chartDataDaoConfig, this);
        locationDataDao = new LocationDataDao(locationDataDaoConfig, this);
        workoutDao = new WorkoutDao(workoutDaoConfig, this);
        notificationDao = new NotificationDao(notificationDaoConfig, this);
        photoDao = new PhotoDao(photoDaoConfig, this);
        simpleUserDao = new SimpleUserDao(simpleUserDaoConfig, this);
        routeDao = new RouteDao(routeDaoConfig, this);
        savedRouteDao = new SavedRouteDao(savedRouteDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);
        participantDao = new ParticipantDao(participantDaoConfig, this);
        eventSummaryDao = new EventSummaryDao(eventSummaryDaoConfig, this);
        rawLocationDao = new RawLocationDao(rawLocationDaoConfig, this);
        rawRideInfoDao = new RawRideInfoDao(rawRideInfoDaoConfig, this);
        eventCommentDao = new EventCommentDao(eventCommentDaoConfig, this);
        routeCommentDao = new RouteCommentDao(routeCommentDaoConfig, this);
        achievementDao = new AchievementDao(achievementDaoConfig, this);
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        blockedUserDao = new BlockedUserDao(blockedUserDaoConfig, this);

        // Maps each entity class to its DAO so the base class's generic methods, such as insert or
        // load by entity class, can find the right DAO. An entity class left out here works only
        // through its typed getter.
        registerDao(CadenceDetail.class, cadenceDetailDao);
        registerDao(Device.class, deviceDao);
        registerDao(Summary.class, summaryDao);
        registerDao(ChartData.class, chartDataDao);
        registerDao(LocationData.class, locationDataDao);
        registerDao(Workout.class, workoutDao);
        registerDao(Notification.class, notificationDao);
        registerDao(Photo.class, photoDao);
        registerDao(SimpleUser.class, simpleUserDao);
        registerDao(Route.class, routeDao);
        registerDao(SavedRoute.class, savedRouteDao);
        registerDao(Event.class, eventDao);
        registerDao(Participant.class, participantDao);
        registerDao(EventSummary.class, eventSummaryDao);
        registerDao(RawLocation.class, rawLocationDao);
        registerDao(RawRideInfo.class, rawRideInfoDao);
        registerDao(EventComment.class, eventCommentDao);
        registerDao(RouteComment.class, routeCommentDao);
        registerDao(Achievement.class, achievementDao);
        registerDao(Conversation.class, conversationDao);
        registerDao(Message.class, messageDao);
        registerDao(BlockedUser.class, blockedUserDao);
    }

    /**
     * Getters hand out the DAOs built in the constructor; none of them creates or loads anything.
     */
    public CadenceDetailDao getCadenceDetailDao() {
        return cadenceDetailDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public SummaryDao getSummaryDao() {
        return summaryDao;
    }

    public ChartDataDao getChartDataDao() {
        return chartDataDao;
    }

    public LocationDataDao getLocationDataDao() {
        return locationDataDao;
    }

    public WorkoutDao getWorkoutDao() {
        return workoutDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    public PhotoDao getPhotoDao() {
        return photoDao;
    }

    public SimpleUserDao getSimpleUserDao() {
        return simpleUserDao;
    }

    public RouteDao getRouteDao() {
        return routeDao;
    }

    public SavedRouteDao getSavedRouteDao() {
        return savedRouteDao;
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public ParticipantDao getParticipantDao() {
        return participantDao;
    }

    public EventSummaryDao getEventSummaryDao() {
        return eventSummaryDao;
    }

    public RawLocationDao getRawLocationDao() {
        return rawLocationDao;
    }

    public RawRideInfoDao getRawRideInfoDao() {
        return rawRideInfoDao;
    }

    public EventCommentDao getEventCommentDao() {
        return eventCommentDao;
    }

    public RouteCommentDao getRouteCommentDao() {
        return routeCommentDao;
    }

    public AchievementDao getAchievementDao() {
        return achievementDao;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    /**
     * Last typed getter; the DAO it returns shares this session's identity scope type with all the
     * others.
     */
    public BlockedUserDao getBlockedUserDao() {
        return blockedUserDao;
    }

}
