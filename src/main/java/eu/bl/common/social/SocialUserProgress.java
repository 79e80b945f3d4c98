/*
 * Tracks one Scoreloop user, the local player or another one, and keeps it in step with the
 * server. stateFlags records which data has arrived and which local changes wait for upload;
 * pendingRequests records what is in flight. sync and requestNext issue the next request, and the
 * observer callbacks merge each response and call sync again. Through this loop the class loads
 * profile, context, buddies and achievements, uploads campaign progress and friend changes, and
 * tells its ProgressListener and SocialManager when shown data changes.
 */
package eu.bl.common.social;

import com.scoreloop.client.android.core.controller.AchievementsController;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerException;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.controller.UsersController;
import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import eu.bl.common.R;
import eu.brisarex.base.ImageUtils;
import eu.brisarex.base.PreferenceUtils;
import eu.brisarex.base.ScreenApplication;
import eu.bl.common.gamestate.BoxProgress;
import eu.bl.common.gamestate.ProgressManager;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialUserProgress extends UserEntry implements RequestControllerObserver, Runnable {
    /**
     * Bits shared by stateFlags and pendingRequests; a request sets its bit in pendingRequests,
     * and a finished load moves it to stateFlags.
     */
    public static final int STATE_GOTUSER = 1;
    public static final int STATE_GOTBUDDY = 2;
    public static final int STATE_GOTCONTEXT = 4;
    public static final int STATE_UPDATEUSER = 8;
    public static final int STATE_UPDATECONTEXT = 16;
    public static final int STATE_FRIEND = 32;
    public static final int STATE_ENEMY = 64;
    public static final int STATE_GOTACHIEVEMENTS = 128;
    public static final int STATE_GOTUSERS = 256;
    public static final int STATE_SHOWWELCOME = 512;

    /**
     * The three profile loads that must all succeed before this user counts as synced.
     */
    public static final int MASK_SYNC = STATE_GOTUSER | STATE_GOTCONTEXT | STATE_GOTBUDDY;
    public static final int MASK_SUBMITREQUEST = STATE_FRIEND | STATE_ENEMY;
    public static final int MASK_SUBMIT = STATE_UPDATECONTEXT | STATE_UPDATEUSER;
    /**
     * Any of these bits in pendingRequests blocks starting another profile request, so
     * userController handles one request at a time.
     */
    public static final int MASK_REQUEST = MASK_SYNC | MASK_SUBMIT | MASK_SUBMITREQUEST;
    
    protected UserController userController;
    protected UsersController usersController;
    protected AchievementsController achievementsController;

    public long lastSyncTime;
    public ArrayList buddies;
    public AchievementProgress achievements[];
    /**
     * Loaded data plus local changes waiting to be sent, using the STATE_ bits.
     */
    protected int stateFlags;
    /**
     * Requests in flight; the response and failure handlers clear the bits they finish.
     */
    protected int pendingRequests;
    protected int ignoredFlags;
    public long lastBuddySync;
    
    /**
     * Highest reached value per campaign entry; campaignSaved holds what the server context last
     * had, and a difference between the two triggers an upload.
     */
    public int[] campaignProgress;
    public int[] campaignSaved;
    
    public int completedCount;
    public int totalScore;
    /**
     * Cached buddy state: 0 unknown, otherwise STATE_FRIEND or STATE_ENEMY.
     */
    public int friendState;
    
    private WeakReference observer;
    
    /**
     * A null identifier builds the local player from the session user and restores name and image
     * from the previous session; any other identifier builds a remote user.
     */
    public SocialUserProgress(String identifier, boolean highlighted) {
        SocialManager social = SocialManager.instance;
        buddies = new ArrayList();

        displayName = social.unknownText;

        Session session = social.client.getSession();
        
        if (identifier == null) {
            // current user
            isCurrentUser = true;
            user = session.getUser();
            this.identifier = user.getIdentifier();
            
            if (this.identifier == null) {
                // fall back to the identifier stored by a previous session
                this.identifier = PreferenceUtils.getPreference("social_id", "");
            }
            
            // try to restore from last session
            displayName = PreferenceUtils.getPreference("social_name", null);
            image = ImageUtils.loadStoredBitmap("social_image");
            
            this.highlighted = true;
        } else {
            isCurrentUser = false;
            user = (User) User.a(session, identifier);
            this.identifier = identifier;
            friendState = 0;
            this.highlighted = highlighted;
        }
       
        // One progress slot per defined achievement, in the same order as SocialManager's list,
        // which applyAchievements relies on.
        AchievementItem source[] = social.achievements;
        achievements = new AchievementProgress[source.length];
        for (int i = 0, n = source.length; i < n; ++i) {
            achievements[i] = new AchievementProgress(source[i]);
        }        
        resetProgress();
        
        // Campaign arrays exist only when appVersion is positive; otherwise they stay null.
        if (social.appVersion > 0) {
            campaignProgress = new int[social.appVersion];
            campaignSaved = new int[social.appVersion];
        }
        
        userController = new UserController(social.client.getSession(), this);
        
        usersController = new UsersController(social.client.getSession(), this);
        usersController.setSearchesGlobal(false);
        
        achievementsController = new AchievementsController(session, this);
        // Remote users always force a fresh sync, and the local player starts loading right away;
        // this first load sets no pending bit.
        achievementsController.setForceInitialSync(!isCurrentUser);
        
        if (!isCurrentUser) {
            achievementsController.setUser(user);
        } else {
            achievementsController.loadAchievements();
        }
    }

    
    /**
     * Shows the welcome toast at most once per object, and only when the 0x4000 bit of loadFlags
     * is set and a name is known.
     */
    protected void applyWelcome() {
        if (isCurrentUser && (stateFlags & STATE_SHOWWELCOME) == 0) {
            SocialManager social = SocialManager.instance;
            
            if ((social.loadFlags & 0x4000) != 0 && displayName != null && displayName.length() != 0) {
                social.showToast(ScreenApplication.instance.getResources().getString(R.string.social_welcome), 
                        displayName,
                        image != null ? image : social.noUserImage, R.attr.SocialImageAndLongTextToast,
                        0, true);
                stateFlags |= STATE_SHOWWELCOME;
            }
        }
    }

    
    /**
     * Copies display data only before any profile load has arrived, so server data is never
     * overwritten by a copy.
     */
    protected void copyFrom(UserEntry remote) {
        if ((stateFlags & (STATE_GOTUSER | STATE_GOTBUDDY | STATE_GOTCONTEXT)) == 0) {
            displayName = remote.displayName;
            imageUrl = remote.imageUrl;
            image = remote.image;
            highlighted = remote.highlighted;
        }
    }
    
    /**
     * Queues a follow (friend) or unfollow (enemy) request; the opposite bit is cleared so only
     * one direction is queued, and the call is skipped while the same request is in flight or
     * ignored.
     */
    protected void updateFlags(boolean follow) {
        int mask = follow ? STATE_FRIEND : STATE_ENEMY;
        
        if ((pendingRequests & mask) == 0 && (ignoredFlags & mask) == 0 && !isCurrentUser) {
            // request modification
            stateFlags &= ~(STATE_FRIEND | STATE_ENEMY);
            stateFlags |= mask;
            sync();
        }
    }
    
    /**
     * Held weakly so a registered view can still be collected; a new call replaces the previous
     * observer.
     */
    public void setObserver(ProgressListener listener) {
        observer = new WeakReference(listener);
    }

    public void removeObserver(ProgressListener listener) {
        if (observer != null) {
            if (observer.get() == listener) {
                observer = null;
            }
        }
    }
    
    /**
     * Computes the answer once from the local player's buddy list and caches it in friendState;
     * until that list has loaded, false is returned without caching.
     */
    public boolean isFriend() {
        if (isCurrentUser) {
            return false;
        }
        
        if (friendState != 0) {
            return friendState == STATE_FRIEND;
        }
        
        SocialManager social = SocialManager.instance;
        SocialUserProgress progress = social.localUser;
        
        if (progress.lastBuddySync == 0) {
            return false;
        }
        
        // Set before the search so a miss is cached as "not a friend".
        friendState = STATE_ENEMY;
        
        ArrayList source = progress.buddies; 
        
        for (int i = 0, n = source.size(); i < n; ++i) {
            UserEntry user = (UserEntry)source.get(i);
            if (user == this || user.identifier.contentEquals(identifier)) {
                friendState = STATE_FRIEND;
                return true;
            }
        }
        
        return false;
    }
    
    private void resetProgress() {
        for (int i = 0, n = achievements.length; i < n; ++i) {
            achievements[i].value = achievements[i].entry.initialValue;
        }
        
        completedCount = 0;
        totalScore = 0;
        stateFlags &= ~STATE_GOTACHIEVEMENTS;
    }
    
    /**
     * Server achievements usually come in the local order, so lastIndex guesses the next slot and
     * a full scan runs only on a mismatch. Example: local [A,B,C], server [A,B,X,C]: A goes to 0,
     * B to 1, X matches nothing and resets the guess, C misses slot 0 and the scan finds 2.
     */
    protected void applyAchievements() {
        int lastIndex = 0;
        
        // fill achievement values
        for (Achievement achievement : (List<Achievement>) achievementsController.getAchievements()) {
            String id = achievement.getAward().getIdentifier();
            
            if (lastIndex >= achievements.length || !achievements[lastIndex].entry.identifier.contentEquals(id)) {
                int i = 0;
                for (int n = achievements.length; i < n; ++i) {
                    if (achievements[i].entry.identifier.contentEquals(id)) {
                        break;
                    } 
                }
                
                if (i == achievements.length) {
                    lastIndex = 0;
                    continue;
                }
                
                lastIndex = i;
            }
            
            achievements[lastIndex++].value = achievement.getValue();
        }
        
        if (!isCurrentUser) {
            isCurrentUser = false;
        }
        
        recount();
    }

    /**
     * Counts reached achievements and sums their rewards; with no achievements both totals are 0.
     */
    protected void recount() {
        int total = 0;
        int count = 0;
        
        if (achievements != null) {
            for (int i = 0, n = achievements.length; i < n; ++i) {
                if (achievements[i].isReached()) {
                    ++count;
                    
                    total += achievements[i].entry.rewardAmount;
                }
            }
        }
        
        completedCount = count;
        totalScore = total;
    }
    
    /**
     * Returns null for users that are not highlighted. Example: 3 of 10 reached worth 150 points
     * passes (3, 10, 150) to the full text, or (3, 10) to the short text when not verbose or no
     * full text exists.
     */
    public String buildSummary(boolean verbose) {
        if (!highlighted) {
            return null;
        }

        recount();
        
        SocialManager social = SocialManager.instance;
        
        return social.progressFullText != null && verbose ? 
                String.format(social.progressFullText, Integer.valueOf(completedCount), Integer.valueOf(achievements.length), Integer.valueOf(totalScore)) :
                String.format(social.progressShortText, Integer.valueOf(completedCount), Integer.valueOf(achievements.length));
    }
    
    /**
     * The listener may already have been collected, in which case only the manager is told.
     */
    public void notifyObserver() {
        ProgressListener listener = observer != null ? (ProgressListener)observer.get() : null;
        
        if (listener != null) {
            listener.refresh();
        }
        
        if (isCurrentUser) {
            SocialManager.instance.notifyListener();
        }
    }
    
    /**
     * Does nothing offline or after five failures counted while the network was up; any response
     * resets the count to 0.
     */
    public void sync() {
        SocialManager social = SocialManager.instance;
        if (ScreenApplication.instance.isNetworkAvailable() && social.errorCount < 5) {
            requestNext();

            if (isCurrentUser) {
                social.syncWithServer();
            }
        }
    }
    
    /**
     * Local campaign and counter changes are folded into the context first, so the submit step
     * below sees their STATE_UPDATECONTEXT bit in the same pass.
     */
    protected void requestNext() {
        // kickoff new request
        saveCampaign();
        
        restoreProgress();
        
        // Loads user, then context, then buddies, one per call; each response calls sync, which
        // starts the next missing load.
        if ((stateFlags & MASK_SYNC) != MASK_SYNC && (pendingRequests & MASK_REQUEST) == 0) {
            if ((stateFlags & STATE_GOTUSER) == 0) {
                if (!isCurrentUser) {
                    userController.setUser(user);
                }
                
                pendingRequests |= STATE_GOTUSER;
                userController.loadUser();
            } else if ((stateFlags & STATE_GOTCONTEXT) == 0) {
                pendingRequests |= STATE_GOTCONTEXT;
                userController.loadUserContext();
            } else if ((stateFlags & STATE_GOTBUDDY) == 0) {
                pendingRequests |= STATE_GOTBUDDY;
                userController.loadBuddies();
            }
        }
        
        // check achievements
        if ((stateFlags & (STATE_GOTACHIEVEMENTS|STATE_GOTUSER)) == STATE_GOTUSER &&
                (pendingRequests & STATE_GOTACHIEVEMENTS) == 0) {
            pendingRequests |= STATE_GOTACHIEVEMENTS;
            achievementsController.loadAchievements();
        }

        // check for buddy updates
        if (((stateFlags & STATE_GOTUSER) != 0) && (pendingRequests & STATE_GOTUSERS) == 0 && 
                lastSyncTime < lastBuddySync ) {
            // sync with buddies
            if (buddies.size() == 0) {
                // just check timestamp
                lastSyncTime = lastBuddySync + 1;
            } else {
                pendingRequests |= STATE_GOTUSERS;
                usersController.loadBuddies(user, SocialManager.instance.client.getSession().getGame());
            }
        }
        
        // Uploads need an authenticated session; the bit is cleared before sending and set again
        // only by the failure handler for a context upload.
        if (SocialManager.instance.client.getSession().isAuthenticated()) {
            // submit pending local changes
            if ((stateFlags & MASK_SUBMIT) != 0 && (pendingRequests & MASK_REQUEST) == 0) {
                if ((stateFlags & STATE_UPDATEUSER) != 0) {
                    pendingRequests |= STATE_UPDATEUSER;
                    stateFlags &= ~STATE_UPDATEUSER;
                    userController.submitUser();
                } else if ((stateFlags & STATE_UPDATECONTEXT) != 0) {
                    pendingRequests |= STATE_UPDATECONTEXT;
                    stateFlags &= ~STATE_UPDATECONTEXT;
                    userController.submitUserContext();
                }
            }

            if ((stateFlags & MASK_SUBMITREQUEST) != 0 && (pendingRequests & MASK_REQUEST) == 0) {
                // Moves the queued friend or enemy bit from stateFlags to pendingRequests, then
                // adds or removes the buddy accordingly.
                pendingRequests |= (stateFlags & MASK_SUBMITREQUEST);
                stateFlags &= ~MASK_SUBMITREQUEST;
                
                if ((pendingRequests & STATE_FRIEND) != 0) {
                    userController.addAsBuddy();
                } else {
                    userController.removeAsBuddy();
                }
            }
        }
        
    }

    /**
     * Runs only after the server context is loaded and merged, so an upload never replaces server
     * values the merge has not seen yet.
     */
    private void saveCampaign() {
        if ((stateFlags & STATE_GOTCONTEXT) != 0 && campaignProgress != null) {
            // campaign progress is stored in the user context
            if (isCurrentUser) {
                boolean modified = false;
                
                int progress[] = campaignProgress;
                int last[] = campaignSaved;
                
                for (int i = 0, n = progress.length; i < n; ++i) {
                    if (progress[i] != last[i]) {
                        modified = true;
                        break;
                    }
                }
                
                if (modified) {
                    // Four bytes per entry, e.g. 3 entries make 12 bytes, and campaignSaved is
                    // updated to the uploaded values as they are written.
                    ByteBuffer buffer = ByteBuffer.allocate(progress.length * 4);
                    
                    for (int i = 0, n = progress.length; i < n; ++i) {
                        int val = progress[i];
                        buffer.putInt(last[i] = val);
                    }
                    
                    Map context = user.getContext();
                    if (context == null) {
                        context = new HashMap();
                        user.setContext(context);
                    }
                    
                    context.put("Campaign", ImageUtils.encodeBuffer(buffer));
                    
                    stateFlags |= STATE_UPDATECONTEXT;
                }
            }
        }
        
    }

    /**
     * Needs both context and achievements; a remote user without a context is left as it is, while
     * the local player gets an empty context.
     */
    private void restoreProgress() {
        // restore local awards if possible
        if ((stateFlags & (STATE_GOTCONTEXT | STATE_GOTACHIEVEMENTS)) == (STATE_GOTCONTEXT | STATE_GOTACHIEVEMENTS)) {
            // some achievement counters are also kept in the user context
            User user = this.user;
            
            Map context = user.getContext();
            
            if (context == null) {
                if (!isCurrentUser) {
                    return;
                }
                
                context = new HashMap();
                user.setContext(context);
            }
            
            // compute local user progress
            totalScore = 0;
            completedCount = 0;
            List achievements = achievementsController.getAchievements();
            
            for (int i = 0, n = this.achievements.length; i < n; ++i) {
                AchievementProgress progress = this.achievements[i];
                AchievementItem item = progress.entry;
                
                if (progress.isReached()) {
                    ++completedCount;
                    totalScore += progress.entry.rewardAmount;
                }
                
                // check iteration steps
                if (item.achievingValue - item.initialValue > 1) {
                    // find associated achievement
                    Object obj = context.get(item.identifier);
                    int counter = -1;
                    Achievement associated = null;
                    
                    for (Achievement achv: (List<Achievement>)achievements) {
                        if (achv.getAward().getIdentifier().contentEquals(item.identifier)) {
                            associated = achv;
                            break;
                        }
                    }
                    
                    if (associated != null) {
                        counter = associated.getValue();
                        
                        // A missing context value counts as one below the server counter, so the
                        // local player writes the counter into the context. Example: server 4 and
                        // context 2 store 4 and flag an upload; context 6 raises the local value
                        // to 6, and for the local player the achievement too.
                        int val = obj instanceof Integer ? (Integer)obj : counter - 1;
                        
                        if (val < counter && isCurrentUser) {
                            // achievement is ahead of the context value, store it in the context
                            context.put(item.identifier, Integer.valueOf(counter));
                            stateFlags |= STATE_UPDATECONTEXT;
                        } else if (val > counter) {
                            // context value is ahead of the achievement, take it over
                            progress.value = val;
                            
                            if (isCurrentUser) {
                                associated.setValue(val);
                            }
                        }
                    }
                }
            }
        }
    }
    
    // override of RequestControllerObserver
    @Override
    public void requestControllerDidFail(RequestController aRequestController, Exception exception) {
        // Failures count only while the network is up, so offline failures never stop sync.
        if (ScreenApplication.instance.isNetworkAvailable()) {
            ++SocialManager.instance.errorCount;
        }
        
        if (userController == aRequestController) {
            if ((pendingRequests & STATE_UPDATECONTEXT) != 0) {
                // context update failed, retry upload of local context
                stateFlags |= STATE_UPDATECONTEXT;
            }
            
            if ((pendingRequests & STATE_UPDATEUSER) != 0 && exception instanceof RequestControllerException) {
                // user data validation
                RequestControllerException ex = (RequestControllerException)exception;
                
                // Detail 24 selects the email message and detail 32 the image message; anything
                // else is reported as a name problem.
                boolean emailAddress = ex.hasDetail(24);
                
                boolean imageFormat = ex.hasDetail(32);
                
                SocialManager.instance.showResToast(emailAddress ? R.string.social_userdata_email :
                    (imageFormat ? R.string.social_userdata_image : R.string.social_userdata_name), 
                    SocialManager.instance.noUserImage, R.attr.SocialImageAndLongTextToast, 0, true);
                
                // restore old data
                try {
                    // Puts back the previous email or login on the session user after a rejected
                    // update; an image rejection restores nothing, and errors here are swallowed.
                    if (emailAddress) {
                        user.setEmailAddress(this.emailAddress);
                    } else if (!imageFormat) {
                        user.setLogin(displayName);
                    }
                } catch (Throwable ignored) {
                }
            }
            
            if ((pendingRequests & MASK_SUBMITREQUEST) != 0) {
                // & binds tighter than ^, so the requested bit is flipped: a failed add (32)
                // leaves friendState 64 and a failed remove (64) leaves 32.
                friendState = pendingRequests & MASK_SUBMITREQUEST ^ MASK_SUBMITREQUEST;
                pendingRequests &= ~MASK_REQUEST;
                SocialUserProgress local = SocialManager.instance.localUser;
                // Forces the local player to reload buddies; posting it to the handler runs its
                // sync.
                local.stateFlags &= ~STATE_GOTBUDDY;
                SocialManager.instance.postOnHandler(local);
            }
            
            pendingRequests &= ~MASK_REQUEST;
        }
 
        if (achievementsController == aRequestController) {
            pendingRequests &= ~STATE_GOTACHIEVEMENTS;
        }

        if (usersController == aRequestController) {
            pendingRequests &= ~STATE_GOTUSERS;
        }
        
        // Posting this object retries through run, subject to the error limit in sync.
        SocialManager.instance.postOnHandler(this);
    }

    // override of RequestControllerObserver
    @Override
    public void requestControllerDidReceiveResponse(RequestController aRequestController) {
        boolean modified = false;
        // Any success clears the shared failure count and lets sync run again.
        SocialManager.instance.errorCount = 0;

        if (userController == aRequestController) {
            // process responses
            if ((pendingRequests & STATE_GOTUSER) != 0) {
                user = userController.getUser();
            }
            
            if ((pendingRequests & (STATE_UPDATEUSER)) != 0) {
                // validation passed
                SocialManager.instance.showResToast(R.string.social_userdata_success, 
                        SocialManager.instance.noUserImage, R.attr.SocialImageAndLongTextToast, 0, true);
            }
            
            if ((pendingRequests & (STATE_UPDATEUSER | STATE_GOTUSER)) != 0) {
                User realUser = userController.getUser();
                
                // trigger image load if there was an image without url
                boolean newImage = imageUrl == null && image != null;
                
                bindUser(realUser);
                
                if (isCurrentUser) {
                    // store detected name and ID in prefs
                    PreferenceUtils.putPreference("social_id", identifier);
                    PreferenceUtils.putPreference("social_name", displayName);
                    applyWelcome();
                }
                
                loadImage((pendingRequests & STATE_UPDATEUSER) != 0 || newImage);
                modified = true; // UI refresh
            }
            
            if ((pendingRequests & STATE_GOTCONTEXT) != 0) {
                // The server context holds four bytes per campaign entry; campaignSaved records
                // exactly what the server has, and progress keeps the higher value. Example: local
                // [3,0], server [2,5] give saved [2,5] and progress [3,5], so the next
                // saveCampaign uploads index 0.
                Object obj = user.getContext() != null ? user.getContext().get("Campaign") : null;
                
                if (obj instanceof String) {
                    ByteBuffer buffer = ImageUtils.decodeBuffer((String)obj);
                    
                    int progress[] = campaignProgress;
                    int saved[] = campaignSaved;

                    for (int i = 0, n = progress.length; i < n && buffer.hasRemaining(); ++i) {
                        int val = buffer.getInt();
                        saved[i] = val;
                        if (val > progress[i]) {
                            progress[i] = val;
                            modified = true;
                        }
                    }
                }
                
                if (isCurrentUser) {
                    BoxProgress box = ProgressManager.instance.currentBox;
                    if (box != null) {
                        box.update(true);
                    }
                }
            }
            
            if ((pendingRequests & MASK_SUBMITREQUEST) != 0) {
                // apply pending remote changes
                friendState = pendingRequests & MASK_SUBMITREQUEST;
                boolean accepted = friendState == STATE_FRIEND;

                String text = ScreenApplication.instance.getResources().getString(
                    accepted ? R.string.social_friend_added : R.string.social_friend_removed, 
                            displayName);
                SocialManager.instance.showToast(text, null, getImage(), 
                        R.attr.SocialImageAndLongTextToast, 0, true);
                
                SocialUserProgress self = SocialManager.instance.localUser;
                // The local buddy list is out of date, so it is reloaded.
                self.stateFlags &= ~STATE_GOTBUDDY;
                self.sync();
                
                modified = true;
            }
            
            if ((pendingRequests & STATE_GOTBUDDY) != 0) {
                List buddyUsers = user.getBuddyUsers();
                buddies.clear();
                for (User target : (List<User>)buddyUsers) {
                    buddies.add(new UserEntry(target));
                }
                // A newer lastBuddySync makes requestNext look up which buddies play this game.
                lastBuddySync = System.currentTimeMillis();
                modified = true;
            }
            
            // Finished profile loads become state, and all request bits are freed for the next
            // call.
            stateFlags |= pendingRequests & MASK_SYNC;
            pendingRequests &= ~MASK_REQUEST;
        }

        // refresh achievements from server request
        
        if (achievementsController == aRequestController) {
            // carry over previously bound achievement values
            if (isCurrentUser) {
                // Binds each definition to the freshly loaded achievement object and carries over
                // the higher of the old and new values, so a reload never lowers local progress.
                for (int i = 0, n = achievements.length; i < n; ++i) {
                    AchievementItem item = achievements[i].entry;
                    Achievement achievement = achievementsController.getAchievementForAwardIdentifier(item.identifier);
                    if (item.achievement != achievement) {
                        if (item.achievement != null) {
                            if (achievement.getValue() < item.achievement.getValue()) {
                                achievement.setValue(item.achievement.getValue());
                            }
                        }
                        
                        item.achievement = achievement;
                    }
                }
                
                achievementsController.setForceInitialSync(true);
            }
            
            // has achievement
            if (achievementsController.hadInitialSync()) {
                stateFlags |= STATE_GOTACHIEVEMENTS;
            }
            pendingRequests &= ~STATE_GOTACHIEVEMENTS;
            applyAchievements();
            modified |= achievementsController.hadInitialSync(); // force refresh
        }
        
        // mark buddies known to the game
        if (usersController == aRequestController) {
            // Highlights buddies that appear among this game's users; each match stops the inner
            // search.
            for (User target : (List<User>)usersController.getUsers()) {
                String id = target.getIdentifier();
                
                for (int i = 0, n = buddies.size(); i < n; ++i) {
                    UserEntry mine = (UserEntry)buddies.get(i);
                    
                    if (mine.identifier.contentEquals(id)) {
                        if (!mine.highlighted) {
                            modified = true;
                            mine.highlighted = true;
                        }
                        break;
                    }
                }
            }
            // Setting lastSyncTime after lastBuddySync stops further lookups until buddies reload.
            lastSyncTime = System.currentTimeMillis();
            pendingRequests &= ~STATE_GOTUSERS;
        }

        // Chains the next request before the observer is told.
        sync();
        
        if (modified) {
            notifyObserver();
        }
    }
    
    // intermediate notification handler
    @Override
    public void run() {
        // Called when this object is posted through SocialManager.postOnHandler, and continues the
        // request loop.
        sync();
    }
}
